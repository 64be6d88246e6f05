package net.pelsator.anrro.guided;

/**
 * The slice of a crumb run that fits a given pixel width. It starts at the current index and grows
 * forward and back while either end still has room, with an ellipsis standing in for what is cut.
 */
public final class ChainWindow {
    /** First shown index. */
    public final int from;
    /** One past the last shown index. */
    public final int to;
    /** Whether the target trails the run after an ellipsis. */
    public final boolean target;

    /**
     * The constructor is private, so every window comes from `of`.
     */
    private ChainWindow(int from, int to, boolean target) {
        this.from = from;
        this.to = to;
        this.target = target;
    }

    /** The width the step cards share: the step's own width or the widest hint line, whichever is more. */
    public static int room(int stepW, int... hintW) {
        int w = stepW;
        for (int h : hintW) w = Math.max(w, h);
        return w;
    }

    /** The slice to show, bounded to a `maxW`-wide run. */
    public static ChainWindow of(int n, int cur, int each, int sep, int ell, int maxW) {
        if (n == 0) return new ChainWindow(0, 0, false);
        int last = n - 1;
        // When the whole run fits, it is shown with no ellipsis at either end.
        if (width(0, n, n, false, each, sep, ell) <= maxW) {
            return new ChainWindow(0, n, false);
        }
        // Growth starts from the current crumb, with an index at or past the end clamped to the
        // last. That one crumb is always shown, even if it alone exceeds `maxW`.
        int from = cur >= last ? last : cur, to = from + 1;
        boolean grew;
        do {
            grew = false;
            // Each round tries the forward end before the back. While more crumbs remain past
            // `to`, the width also counts the trailing target and its ellipsis.
            if (to < n && width(from, to + 1, n, to + 1 < n, each, sep, ell) <= maxW) {
                to++;
                grew = true;
            }
            if (from > 0 && width(from - 1, to, n, to < n, each, sep, ell) <= maxW) {
                from--;
                grew = true;
            }
        } while (grew);
        return new ChainWindow(from, to, to < n);
    }

    private static int width(int from, int to, int n, boolean target, int each, int sep, int ell) {
        int k = (to - from) + (target ? 1 : 0);
        // `each` carries one separator, so one `sep` is taken off for the last crumb. For example,
        // each 20, sep 7, ell 10, from 2, to 5 with a target gives k 4: 80 - 7 + 10 + 10 = 93.
        return k * each - sep + (from > 0 ? ell : 0) + (target ? ell : 0);
    }
}
