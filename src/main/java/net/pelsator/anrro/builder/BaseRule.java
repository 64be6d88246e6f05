/*
 * Declares a rule that picks base items from a list, using a recipe lookup that maps each item to
 * categories and their input lists. The rule returns the index of each chosen item with its
 * variant numbers, packed in Found.
 */
package net.pelsator.anrro.builder;

import java.util.Collections;
import java.util.List;

/**
 * Rule for choosing base items
 *
 * I is items type
 */
public interface BaseRule<I> {

    public static final class Made<I> {

        public final String category;
        public final List<I> from;

        public Made(String category, List<I> from) {
            this.category = category;
            this.from = from;
        }
    }

    public static interface Recipes<I> {

        List<Made<I>> of(I item);
    }

    default boolean prePicks() {
        return false;
    }

    /**
     * (item index, variant numbers)
     */
    public static final class Found {

        public final int base;
        public final List<Integer> variants;

        public Found(int base, List<Integer> variants) {
            this.base = base;
            // Wraps without copying, so later changes to the caller's list still show through this
            // view.
            this.variants = Collections.unmodifiableList(variants);
        }

        @Override
        public String toString() {
            // For example, base 3 with variants [1, 2] prints as "3[1, 2]".
            return base + variants.toString();
        }
    }

    /**
     * (item index, variant numbers)
     */
    List<BaseRule.Found> find(List<I> all, BaseRule.Recipes<I> recipes);
}
