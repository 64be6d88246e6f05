// Stand-in for net.minecraft.world.inventory.ResultSlot: the output slot of a crafting menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    public ResultSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Override public boolean mayPlace(ItemStack stack) { return false; }
}
