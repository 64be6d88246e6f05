// Stand-in for Minecraft 1.20.1's net.minecraft.world.SimpleContainer: a fixed number of places.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int size() { return items.length; }
    @Override public ItemStack get(int i) { return items[i]; }
    /**
     * A null stack becomes empty here; Minecraft's list refuses null.
     */
    @Override public void m_6836_(int i, ItemStack stack) { items[i] = stack == null ? ItemStack.f_41583_ : stack; }
}
