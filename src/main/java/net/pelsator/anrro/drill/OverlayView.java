package net.pelsator.anrro.drill;

import java.util.List;

/**
 * What the overlay renderers draw, computed once so both layouts read the
 * same answer.
 */
public final class OverlayView<I> {

    /** Which shape this view takes. {@code LOADING} means there is nothing to
     *  draw yet but the icon. */
    public enum Kind { LOADING, GRID, SHAPE }

    public final Kind kind;
    public final I icon;
    public final I catalyst;
    /** {@code null} when there is no layout. */
    public final PanelLayout layout;
    /** The alternatives for each slot. */
    public final List<List<I>> alts;
    /** The count under each slot, or {@code null}. */
    public final String[] labels;
    /** Whether enough of each slot is in hand. */
    public final boolean[] enough;
    public final RecipeView<I> view;
    public final Object source;
    public final List<I> crumbs;
    public final String[] crumbCounts;
    public final int ellipsisW;
    public final int tagColor;

    public OverlayView(Kind kind, I icon, I catalyst, PanelLayout layout,
                       List<List<I>> alts, String[] labels, boolean[] enough,
                       RecipeView<I> view, Object source, List<I> crumbs,
                       String[] crumbCounts, int ellipsisW, int tagColor) {
        // Lists and arrays are kept by reference, not copied.
        this.kind = kind;
        this.icon = icon;
        this.catalyst = catalyst;
        this.layout = layout;
        this.alts = alts;
        this.labels = labels;
        this.enough = enough;
        this.view = view;
        this.source = source;
        this.crumbs = crumbs;
        this.crumbCounts = crumbCounts;
        this.ellipsisW = ellipsisW;
        this.tagColor = tagColor;
    }

    /** The view shown while the recipe is still loading: only the icon. */
    public static <I> OverlayView<I> loading(I item) {
        // Everything but the icon is null or 0, so readers check kind before using the other
        // fields.
        return new OverlayView<>(Kind.LOADING, item, null, null,
                null, null, null, null, null, null, null, 0, 0);
    }

    /** The shape view needs a layout; without one the grid is shown. */
    public static Kind kind(boolean loading, boolean shapeView, boolean hasLayout) {
        // Loading wins over the shape setting.
        if (loading) {
            return Kind.LOADING;
        }
        // A shape view without a layout falls back to the grid.
        return shapeView && hasLayout ? Kind.SHAPE : Kind.GRID;
    }

    /** Whether what is held covers a positive amount; only when {@code reflect} is on. */
    public static boolean enough(boolean reflect, long amount, long have) {
        // An amount of 0 is never enough. With amount 4, having 4 gives true and having 3 gives
        // false.
        return reflect && amount > 0L && have >= amount;
    }

    /** A slot shows its amount only when it is more than one and not yet covered. */
    public static String countLabel(long amount, boolean enough) {
        // Amount 1 never shows a label; amount 3 shows "3" until it is covered.
        return !enough && amount > 1L ? String.valueOf(amount) : null;
    }
}
