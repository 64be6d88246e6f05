// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.CraftingContainer: a crafting grid, telling its menu of each change.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft 1.20.1 makes CraftingContainer an interface, but here it is a class built on
 * SimpleContainer.
 */
public class CraftingContainer extends SimpleContainer {
    private final int width, height;
    private final Runnable changed;

    /** A grid of width x height places, row by row; changed runs after every change. */
    public CraftingContainer(int width, int height, Runnable changed) {
        super(width * height);
        this.width = width;
        this.height = height;
        this.changed = changed;
    }

    public int m_39347_() { return width; }

    public int m_39346_() { return height; }

    @Override public void m_6836_(int i, ItemStack stack) {
        super.m_6836_(i, stack);
        changed.run();
    }
}
