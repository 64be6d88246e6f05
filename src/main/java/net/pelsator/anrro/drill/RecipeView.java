package net.pelsator.anrro.drill;

import java.util.List;

/**
 * A recipe as the drill sees it: shape {@code width × height}, its {@link #catalyst}, {@link #inputSlots inputs},
 * and {@link #draw drawing itself}. The bridge adapts whatever the viewer has into this shape.
 *
 * @param <I> the item type.
 */
public interface RecipeView<I> {
    /**
     * width() and height() give the recipe's shape, width × height.
     */
    int width();

    int height();

    I catalyst();

    /** The stack options of each input slot. */
    List<List<I>> inputSlots();

    /**
     * One {@code [x, y, w]} per drawn input slot (x/y panel-relative), in draw order, or {@code null} when the
     * bridge can't report them.
     */
    default List<int[]> inputPlaces() {
        // By default this returns null, not an empty list, so callers must check for null.
        return null;
    }

    /** Draw the recipe at panel-relative {@code (x, y)}. Returns whether anything drew. */
    boolean draw(int x, int y);
}
