package net.pelsator.anrro.drill;

import java.util.List;

/**
 * Pure rules for the workstation page's category-exclude button (no MC types): when it shows, where it sits and
 * what its title says.
 */
public final class ExcludeButtonRule {
    /** Inset from the grid panel's inner edge to the button's outer edge. */
    public static final int PAD = 6;

    /** Minimum clear gap from the button to every taken rect. */
    public static final int CLEAR = 2;

    private ExcludeButtonRule() {}

    /** Shown while guided, or when following every input. */
    public static boolean visible(FollowMode mode, boolean guided) {
        return guided || mode == FollowMode.ALL;
    }

    /**
     * The button's top-left. Candidates run along the panel's bottom row first, then up its left column, each clear
     * of every rect in {@code taken}; failing both, it goes just under the panel.
     */
    public static int[] place(int[] lp, int top, List<int[]> taken, int btn) {
        int left = lp[0] + PAD;
        int bottom = lp[1] + lp[3] - PAD - btn;
        int right = lp[0] + lp[2] - PAD - btn;
        // Try the bottom row first, left to right. The first clear x wins, so the button hugs the
        // bottom-left corner when it can.
        for (int x = left; x <= right; x++) {
            if (free(x, bottom, btn, taken)) {
                return new int[] {x, bottom};
            }
        }
        // Then climb the left column from the bottom row up to top. The corner at (left, bottom)
        // is tested again.
        for (int y = bottom; y >= top; y--) {
            if (free(left, y, btn, taken)) {
                return new int[] {left, y};
            }
        }
        // The fallback spot just under the panel is not checked against taken.
        return new int[] {lp[0], lp[1] + lp[3] + 2};
    }

    private static boolean free(int x, int y, int btn, List<int[]> taken) {
        for (int[] r : taken) {
            // Each r is {x, y, w, h}. Two rects count as apart only with at least CLEAR px between
            // them on one axis, so touching or 1px gaps count as overlap.
            boolean apart = x + btn + CLEAR <= r[0]
                    || r[0] + r[2] + CLEAR <= x
                    || y + btn + CLEAR <= r[1]
                    || r[1] + r[3] + CLEAR <= y;
            if (!apart) {
                return false;
            }
        }
        return true;
    }

    /** The button's press message - what it'll DO, not the category's current state. */
    public static String title(boolean excluded, String category) {
        return (excluded ? "Include " : "Exclude ") + category;
    }
}
