/*
 * Normalizes one recipe view against a target output through the Stacks adapter. It first confirms
 * that some output stack is the target and records its count. It then builds one shown stack and
 * one alternative list for each input slot, flagging the recipe as a modifier or upgrade from
 * ModifierRule and the adapter's checks.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class RecipeRead<I> {

    /**
     * Count of the first output stack matching the target.
     */
    public final int made;

    public final boolean modifier;

    public final boolean upgrade;

    public final List<I> inputs;

    /**
     * Parallel to inputs: slots.get(k).get(0) is inputs.get(k), followed by that slot's expanded
     * alternatives.
     */
    public final List<List<I>> slots;

    private RecipeRead(int made, boolean modifier, boolean upgrade, List<I> inputs, List<List<I>> slots) {
        this.made = made;
        this.modifier = modifier;
        this.upgrade = upgrade;
        this.inputs = inputs;
        this.slots = slots;
    }

    /**
     * Returns null when no non-empty output stack is the same item as out. drawn is always
     * evaluated, while fluids is read only when no item input survives.
     */
    public static <I> RecipeRead<I> of(Stacks<I> st, I out, List<List<I>> outs,
                                       List<List<I>> ins, Supplier<List<List<I>>> drawn,
                                       Supplier<List<I>> fluids) {
        boolean isOutput = false;
        List<I> outStacks = new ArrayList<>();
        int made = 1;
        if (outs != null)
            for (List<I> slot : outs) {
                if (slot == null) continue;
                for (I s : slot) {
                    if (s == null || st.isEmpty(s)) continue;
                    outStacks.add(s);
                    if (st.sameItem(s, out)) {
                        // Only the first match sets made: output stacks of 4 and then 8 of the
                        // same item give made = 4.
                        if (!isOutput) made = st.count(s);
                        isOutput = true;
                    }
                }
            }
        if (!isOutput) return null;

        List<I> inputs = new ArrayList<>();
        List<List<I>> slots = new ArrayList<>();
        boolean modifier = false;
        boolean upgrade = false;
        List<List<I>> data = new ArrayList<>();
        if (ins != null)
            for (List<I> slot : ins) if (first(st, slot) != null) data.add(slot);
        for (List<I> slot : DrawnInputs.slots(drawn.get(), data)) {
            List<I> alts = new ArrayList<>();
            for (I s : slot) if (s != null && !st.isEmpty(s)) alts.addAll(st.subtypes(s));
            // Slots that expand to no subtypes are dropped, so inputs can be shorter than the slot
            // list.
            if (alts.isEmpty()) continue;
            // The predicate flags a candidate that inputIsOutput matches against any output stack.
            // A negative result marks the recipe as a modifier, and also as an upgrade when the
            // output adds data from the first alternative.
            int at = ModifierRule.shown(alts, candidate -> {
                for (I o : outStacks) if (st.inputIsOutput(candidate, o)) return true;
                return false;
            });
            if (at < 0) {
                modifier = true;
                if (st.addsData(out, alts.get(0))) upgrade = true;
            }
            I first = first(st, slot);
            // The shown stack is the concrete form of the chosen alternative, or the first one
            // when at is negative, with the count of the slot's first non-empty stack, or 0 if
            // there is none.
            I shown = st.withCount(
                    st.concrete(alts.get(Math.max(0, at))),
                    first != null ? st.count(first) : 0);
            inputs.add(shown);
            alts.add(0, shown);
            slots.add(alts);
        }
        // Fluid inputs are used only when no item input survived; each distinct fluid becomes its
        // own one-element slot.
        if (inputs.isEmpty())
            for (I b : FluidRule.inputs(inputs, fluids.get())) {
                if (inputs.contains(b)) continue;
                inputs.add(b);
                slots.add(Collections.singletonList(b));
            }
        return new RecipeRead<>(made, modifier, upgrade, inputs, slots);
    }

    /**
     * Returns the first non-null, non-empty stack in the slot, or null for a null or all-empty
     * slot.
     */
    private static <I> I first(Stacks<I> st, List<I> slot) {
        if (slot != null) for (I s : slot) if (s != null && !st.isEmpty(s)) return s;
        return null;
    }

    public interface Stacks<I> {

        boolean isEmpty(I s);

        boolean sameItem(I a, I b);

        int count(I s);

        List<I> subtypes(I s);

        I concrete(I s);

        I withCount(I s, int count);

        boolean inputIsOutput(I input, I output);

        boolean addsData(I output, I input);
    }
}
