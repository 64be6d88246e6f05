// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.Slot: one place of a container, shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    /** The container it shows. */
    public final Container f_40218_;
    private final int slot;
    /** Its number in the menu. */
    public int f_40219_;
    /** Its place on the screen, relative to the menu's corner. */
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** The stack here. */
    public ItemStack m_7993_() { return f_40218_.get(slot); }

    /** Puts a stack here (plain name). */
    public void set(ItemStack stack) { f_40218_.m_6836_(slot, stack); }

    /** Whether the stack may be put here. */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** How many of the stack fit here. */
    public int m_5866_(ItemStack stack) { return Math.min(64, stack.maxStackSize()); }
}
