// Stand-in for Minecraft 1.20.1's net.minecraft.world.Container: numbered places that hold stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** How many places (plain name). */
    int size();

    /** The stack in place i; empty when none (plain name). */
    ItemStack get(int i);

    /** Puts a stack in place i. */
    void m_6836_(int i, ItemStack stack);
}
