package net.pelsator.anrro.client;

/**
 * The breadcrumb's elision, as arithmetic.
 *
 * <p>Widths come in, a plan goes out. The caller owns the font, the string
 * measuring and every draw call. What lives here is which segments to keep when
 * they do not fit, and how many fit in a box at all.
 *
 * <p>The rule is: keep the ends, cut the middle at the segment boundary. A crumb
 * never ellipsizes itself.
 */
public final class Breadcrumb {

    private Breadcrumb() {}

    /** What a segment index {@code -1} means in a plan: a middle that did not fit,
     *  drawn as one mark. */
    public static final int ELLIPSIS = -1;

    /** Rendered width of a plan. */
    public static int width(int[] plan, int segment, int sep, int ellipsis) {
        // A plan of k entries has k - 1 separators: {0, -1, 4} with segment 20, sep 5 and ellipsis
        // 8 is 20+5+8+5+20 = 58.
        int w = 0;
        for (int i = 0; i < plan.length; i++) {
            if (i > 0) w += sep;
            w += plan[i] == ELLIPSIS ? ellipsis : segment;
        }
        return w;
    }

    /**
     * Which segments to draw, in order, on a single line.
     *
     * @param n        segment count
     * @param segment  width of one crumb
     * @param sep      width of one separator
     * @param ellipsis width of the middle-elision mark
     * @return indices as written, {@link #ELLIPSIS} where the middle went; every
     *         shown index is {@code < n} and strictly increasing
     */
    public static int[] fit(int n, int avail, int segment, int sep, int ellipsis) {
        if (n <= 0)
            return new int[0];
        int[] all = new int[n];
        for (int i = 0; i < n; i++)
            all[i] = i;
        // The whole path is tried first, so nothing is elided when it fits.
        if (width(all, segment, sep, ellipsis) <= avail)
            return all;
        // Keep the first segment; keep as long a tail as fits after the ellipsis.
        for (int k = n - 2; k >= 1; k--) {
            // The tail starts at n - 2 segments, so the first try hides only segment 1. For n = 5
            // and k = 3 the plan is {0, -1, 2, 3, 4}.
            int[] s = new int[k + 2];
            s[0] = 0;
            s[1] = ELLIPSIS;
            for (int j = 0; j < k; j++)
                s[2 + j] = n - k + j;
            if (width(s, segment, sep, ellipsis) <= avail)
                return s;
        }
        // Nothing else fits: the last segment stands alone.
        return new int[]{n - 1};
    }

    /**
     * Splits the plan over one or two lines. Two lines are used only when the
     * path does not fit on one.
     *
     * @return one array of segment indices per line, in order, with
     *         {@link #ELLIPSIS} inside the first line if even two full lines are
     *         not enough; one line when the whole plan fits
     */
    public static int[][] lines(int n, int avail, int segment, int sep, int ellipsis) {
        if (n <= 0)
            return new int[0][];
        // The second line is budgeted as if it starts with a separator, so it gets avail - sep.
        int first = perLine(avail, segment, sep);
        int last = perLine(avail - sep, segment, sep);
        // first < 1 means not even one crumb fits in avail.
        if (n <= first || first < 1 || last < 1) {
            // Fits, or two lines cannot carry the path at all: one fitted line.
            return new int[][]{fit(n, avail, segment, sep, ellipsis)};
        }
        if (n <= first + last) {
            // Two full lines carry every segment; nothing is elided.
            return new int[][]{range(0, first), range(first, n)};
        }
        // Even two lines are not enough: the second line keeps the tail whole and
        // the first line elides its middle.
        int head = n - last;
        // Example: n = 10, first 4, last 3 gives head 7; the first line elides within segments 0
        // to 6 and the second shows 7 to 9.
        return new int[][]{fit(head, avail, segment, sep, ellipsis), range(head, n)};
    }

    /** Crumbs that fit on one line: the first crumb carries no leading separator. */
    private static int perLine(int w, int segment, int sep) {
        // Example: w 100, segment 20, sep 5 gives 1 + 80 / 25 = 4, which is 20 + 3 * 25 = 95.
        return w < segment ? 0 : 1 + (w - segment) / (segment + sep);
    }

    /**
     * Half-open: from is included, to is not.
     */
    private static int[] range(int from, int to) {
        int[] r = new int[to - from];
        for (int i = 0; i < r.length; i++)
            r[i] = from + i;
        return r;
    }
}
