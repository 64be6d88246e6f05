// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ResultSlot: the output place of a crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    public ResultSlot(Container result, int slot, int x, int y) { super(result, slot, x, y); }

    /** Nothing is put into a result. */
    @Override public boolean m_5857_(ItemStack stack) { return false; }
}
