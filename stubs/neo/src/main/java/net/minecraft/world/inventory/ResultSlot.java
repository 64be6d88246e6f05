// Stand-in for net.minecraft.world.inventory.ResultSlot: the output slot of a crafting menu; taking from it uses up the grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final TransientCraftingContainer craftSlots;

    public ResultSlot(TransientCraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override public boolean mayPlace(ItemStack stack) { return false; }

    /** The whole result is taken, and one of each grid stack is used up. */
    @Override public ItemStack remove(int n) {
        // The whole stack is taken whatever n is, unlike Minecraft's ResultSlot, which removes at
        // most n.
        ItemStack out = super.remove(getItem().getCount());
        if (out.isEmpty()) return out;
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack s = craftSlots.getItem(i);
            if (s.isEmpty()) continue;
            s.shrink(1);
            craftSlots.setItem(i, s.isEmpty() ? ItemStack.EMPTY : s);
        }
        return out;
    }
}
