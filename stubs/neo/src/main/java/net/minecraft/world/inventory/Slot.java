// Stand-in for net.minecraft.world.inventory.Slot: one place of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    /** The slot's number in its menu. */
    public int index;
    /** Where the slot sits, from the menu's top-left corner. */
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return container.getItem(slot); }

    /**
     * The container is not marked changed afterwards, unlike Minecraft's Slot.set, which calls
     * setChanged.
     */
    public void set(ItemStack stack) { container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack); }

    public boolean mayPlace(ItemStack stack) { return true; }

    public int getMaxStackSize(ItemStack stack) { return Math.min(container.getMaxStackSize(), stack.getMaxStackSize()); }

    /** Takes up to n off the slot's stack. */
    public ItemStack remove(int n) {
        ItemStack have = getItem();
        ItemStack out = have.split(n);
        set(have);
        return out;
    }

    /** Puts up to n of the stack into the slot as far as it fits; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int n) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack have = getItem();
        int k = Math.min(Math.min(n, stack.getCount()), getMaxStackSize(stack) - have.getCount());
        if (k <= 0) return stack;
        if (have.isEmpty()) set(stack.split(k));
        else if (ItemStack.isSameItemSameComponents(have, stack)) {
            stack.shrink(k);
            have.grow(k);
            set(have);
        }
        return stack;
    }
}
