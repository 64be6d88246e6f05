// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Ingredient: the stacks one input place accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    /** An empty place (a gap in a shaped grid). */
    public static final Ingredient EMPTY = new Ingredient();

    private final ItemStack[] items;

    /** Accepts any of the stacks (plain constructor). */
    public Ingredient(ItemStack... items) { this.items = items.clone(); }

    /** The accepted stacks, as copies. */
    public ItemStack[] m_43908_() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = items[i].m_41777_();
        return out;
    }

    /** Whether the stack is accepted (plain name). */
    public boolean test(ItemStack s) {
        // An ingredient with no items accepts nothing here, while Minecraft's accepts an empty
        // stack.
        for (ItemStack i : items) if (!s.m_41619_() && s.m_41720_() == i.m_41720_()) return true;
        return false;
    }

    @Override public String toString() { return Arrays.toString(items); }
}
