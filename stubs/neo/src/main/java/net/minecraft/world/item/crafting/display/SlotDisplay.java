// Stand-in for net.minecraft.world.item.crafting.display.SlotDisplay: what a recipe slot shows.
package net.minecraft.world.item.crafting.display;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    /** Every stack the slot can show, in order. */
    List<ItemStack> resolveForStacks(ContextMap context);

    /** The first stack the slot shows; EMPTY when none. */
    default ItemStack resolveForFirstStack(ContextMap context) {
        List<ItemStack> all = resolveForStacks(context);
        return all.isEmpty() ? ItemStack.EMPTY : all.get(0);
    }

    /** Nothing. */
    enum Empty implements SlotDisplay {
        INSTANCE;

        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(); }
    }

    /** One stack. */
    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(stack.copy()); }
    }

    /** Several displays one after the other. */
    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) {
            List<ItemStack> out = new ArrayList<>();
            for (SlotDisplay d : contents) out.addAll(d.resolveForStacks(context));
            return out;
        }
    }
}
