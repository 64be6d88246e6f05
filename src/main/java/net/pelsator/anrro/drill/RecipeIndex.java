/*
 * Adapter through which the graph and readers query recipes: which recipes produce an item, and
 * for each recipe its category, inputs, output count and flags.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface RecipeIndex<I, R> extends Items<I> {
    List<R> producing(I item);

    /**
     * Keeps recipes whose category equals the given one exactly; category must be non-null, since
     * equals is called on it.
     */
    default List<R> producingIn(I item, String category) {
        List<R> out = new ArrayList<>();
        for (R r : producing(item)) if (category.equals(category(r))) out.add(r);
        return out;
    }

    String category(R recipe);

    boolean grid(R recipe);

    List<I> inputs(R recipe);

    /**
     * By default each input becomes its own one-element slot, in input order.
     */
    default List<List<I>> alternatives(R recipe) {
        List<List<I>> out = new ArrayList<>();
        for (I i : inputs(recipe)) out.add(Collections.singletonList(i));
        return out;
    }

    default int made(R recipe) {
        return 1;
    }

    boolean modifier(R recipe);

    default boolean upgrade(R recipe) {
        return false;
    }

    default String recipeMod(R recipe) {
        return null;
    }
}
