// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ResultSlot: the output place of a crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final CraftingContainer grid;

    public ResultSlot(Container result, int slot, int x, int y) { this(null, result, slot, x, y); }

    /** The output of the grid: taking it uses up one of each item on the grid. */
    public ResultSlot(CraftingContainer grid, Container result, int slot, int x, int y) {
        super(result, slot, x, y);
        this.grid = grid;
    }

    /** Nothing is put into a result. */
    @Override public boolean m_5857_(ItemStack stack) { return false; }

    /** The result was taken: one of each item on the grid is used up (plain name). */
    public void taken() {
        // Unlike Minecraft's result slot, this leaves no remainders such as empty buckets on the
        // grid.
        if (grid == null) return;
        for (int i = 0; i < grid.size(); i++) {
            ItemStack s = grid.get(i);
            if (!s.m_41619_()) grid.m_6836_(i, s.m_41613_() == 1 ? ItemStack.f_41583_ : s.m_255036_(s.m_41613_() - 1));
        }
    }
}
