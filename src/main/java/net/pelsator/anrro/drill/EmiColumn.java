package net.pelsator.anrro.drill;

/**
 * The column of goggle buttons drawn just off the EMI panel's right edge, and the workstation panel beside it.
 * One source of truth, so a draw and its hit-test can never disagree.
 */
public final class EmiColumn {

    /** A button's height within a row. */
    static final int BUTTON = 12;
    /** How tall one row is (button + breathing room). */
    static final int STEP = 14;
    /** The column's gap outside the right edge of the EMI panel. */
    static final int GAP = 5;

    private EmiColumn() {
    }

    /** How many {@link #STEP}-tall rows fit beside a panel of height {@code leftH}; always at least one. */
    static int rows(int leftH) {
        // Rows are (leftH + 10) / 14, rounded down and never below one. For example, leftH = 60
        // gives 5 rows, and leftH = 0 gives 0, which is raised to 1.
        return Math.max(1, (leftH + 8 + 2) / STEP);
    }

    /**
     * The bottom the column stacks up from for {@code k} rows, raised by half of the spare room (at most 8px)
     * the rows leave free.
     */
    private static int bottom(int leftH, int k) {
        // Slack is the height the k rows leave free, capped at 8. For leftH = 60 and k = 5 it is
        // 68 - 68 = 0, so the bottom is not raised.
        int slack = Math.min(8, leftH + 8 - (k * STEP - 2));
        return leftH + 4 - BUTTON - slack / 2;
    }

    /**
     * Where goggle {@code n} draws, in panel-relative coordinates. Slot 0 sits at the panel's top; the slots that
     * fit within {@link #rows} stack up the column just right of the panel; once they don't, the column moves one
     * {@link #STEP} further right per filled column.
     */
    public static int[] goggle(int leftW, int leftH, int n) {
        int maxRows = rows(leftH);
        int cx = leftW + GAP;
        // Slots 1 to maxRows-1 climb the first column one STEP each, so each sits a goggle's SIZE
        // plus 2px above its row's bottom.
        if (n > 0 && n < maxRows) {
            return new int[] {cx, bottom(leftH, n) - STEP * (n - 1) - 2 - GoggleDraw.SIZE};
        }
        if (n == 0) {
            return new int[] {cx, 0};
        }
        // Here n >= maxRows, so k is always maxRows. cols is n / maxRows rounded up: with maxRows
        // = 5, n = 7 gives cols = 2, so x = leftW + 5 + 28.
        int k = Math.min(maxRows, n);
        int cols = (n + maxRows - 1) / maxRows;
        return new int[] {leftW + GAP + STEP * cols, bottom(leftH, k) - STEP * (k - 1)};
    }

    /**
     * A workstation browser's panel around {@code (bx, by)} as {@code {x, y, w, h}}: 28px thick, its length grows by
     * 18px per slot ({@code n}), laid out horizontally when {@code horizontal}, vertically otherwise.
     */
    public static int[] workstationPanel(int bx, int by, int n, int resolveOffset, boolean horizontal) {
        // An empty panel still keeps one slot's room at its end.
        int len = 10 + 18 * n + (n > 0 ? resolveOffset : 18);
        return horizontal ? new int[] {bx - GAP, by - GAP, len, 28} : new int[] {bx - GAP, by - GAP, 28, len};
    }

    /** A workstation browser's right-side width: the wider of EMI's own panel and the goggle column off its edge. */
    public static int rightWidth(int emi, int leftH, int n) {
        // At leftW = 0, goggle's x is the column's own offset. SIZE + 1 adds the icon plus its
        // one-pixel frame.
        return Math.max(emi, goggle(0, leftH, n)[0] + GoggleDraw.SIZE + 1 - 4);
    }
}
