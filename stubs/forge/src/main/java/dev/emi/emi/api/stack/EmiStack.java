// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack: one stack (an item or a fluid) with an amount.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class EmiStack implements EmiIngredient {
    protected EmiStack() {}

    /** As an item stack; empty for a fluid. */
    public abstract ItemStack getItemStack();

    /** What it is of: the Item or the Fluid. */
    public abstract Object getKey();

    @Override public List<EmiStack> getEmiStacks() { return List.of(this); }

    /** The item stack's own stack. */
    public static EmiStack of(ItemStack stack) {
        ItemStack s = stack.m_41777_();
        return new EmiStack() {
            @Override public ItemStack getItemStack() { return s; }
            @Override public Object getKey() { return s.m_41720_(); }
            @Override public long getAmount() { return s.m_41613_(); }
        };
    }
}
