package net.pelsator.anrro.builder;

/**
 * Colours, sizes and layout maths of the builder view
 */
public final class BuilderLook {

    private BuilderLook() {
    }

    /**
     * Selected highlight
     */
    public static final int GOLD = 0xffffaa00;
    /**
     * Colours are ARGB with the alpha in the top byte.
     */
    public static final int WHITE = 0xffffffff;
    public static final int DIM_GOLD = 0xff6e5a24;
    /**
     * On-branch line
     */
    public static final int BRANCH_LINE = 0xffd8d8d8;
    /**
     * Off-branch line
     */
    public static final int DIM_LINE = 0xff5a5a5a;
    /**
     * Hint rows
     */
    public static final int ROW_ENTER = 1;
    public static final int ROW_KEYS = 2;
    /**
     * Minimum gap between adoption passes
     */
    public static final long ADOPT_EVERY_MS = 250L;

    /**
     * Whether enough time passed since the last adoption pass
     */
    public static boolean adoptNow(long now, long last) {
        // e.g. last 1_000: now 1_250 gives true, 1_249 gives false.
        return now - last >= ADOPT_EVERY_MS;
    }

    /**
     * Scale of machine icons.
     */
    public static final float MACHINE_ICON = 0.75f;

    /**
     * Pixel mark state
     */
    public static enum Mark {
        NONE, CHECK, STOP, CHOOSE
    }

    /**
     * Mark state of a node without a pending choice.
     */
    public static BuilderLook.Mark mark(boolean item, boolean checked, boolean crossed) {
        return mark(item, checked, crossed, false);
    }

    /**
     * Mark state of an item.
     */
    public static BuilderLook.Mark mark(boolean item, boolean checked, boolean crossed, boolean toChoose) {
        // A crossed item never shows CHOOSE. Otherwise check takes precedence over stop.
        if (item && toChoose && !crossed) {
            return Mark.CHOOSE;
        }
        return checked ? Mark.CHECK : (crossed ? Mark.STOP : Mark.NONE);
    }

    /**
     * Pixels of the choose mark
     */
    public static final int[][] CHOOSE_PX = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}, {0, 3}, {1, 3}, {0, 4}, {1, 4}, {0, 6}, {1, 6}};

    /**
     * Choose mark and outline
     */
    public static final int CHOOSE_GOLD = 0xffffaa00;
    public static final int CHOOSE_OUTLINE = 0xff101010;

    /**
     * Pixels of the stop mark
     */
    public static final int[][] STOP_PX = {{2, 0}, {2, 1}, {0, 2}, {1, 2}, {2, 2}, {3, 2}, {4, 2}, {1, 3}, {2, 3}, {3, 3}, {2, 4}, {0, 6}, {1, 6}, {2, 6}, {3, 6}, {4, 6}};

    /**
     * Stop and check palette
     */
    public static final int STOP_RED = 0xffe04c4c;
    public static final int STOP_OUTLINE = 0xff140606;
    public static final int CHECK_GREEN = 0xff4ce04c;

    /**
     * Item highlight, 0 when not selected
     */
    public static int item(boolean selected) {
        // 0 is fully transparent, meaning no highlight.
        return selected ? GOLD : 0;
    }

    /**
     * Check mark color
     */
    public static int check() {
        return CHECK_GREEN;
    }

    /**
     * Connecting-line color
     */
    public static int line(boolean onBranch) {
        return onBranch ? BRANCH_LINE : DIM_LINE;
    }

    /**
     * Scale that fits a w by h drawing on screen within the margins, at most max
     */
    public static float fit(int screenW, int screenH, int w, int h, float max, float margin) {
        // e.g. screen 800x600, drawing 400x200, margin 20, max 2: min(2, 1.9, 2.8) = 1.9.
        return Math.min(max, Math.min((screenW - 2f * margin) / w, (screenH - 2f * margin) / h));
    }

    /**
     * Top of a cluster centred in its group.
     */
    public static int clusterTop(int groupTop, int groupH, int clusterH) {
        // Integer division puts an odd leftover pixel below the cluster. A cluster taller than its
        // group gives a top above groupTop.
        return groupTop + (groupH - clusterH) / 2;
    }

    /**
     * Top of a drawing centred vertically, not above the margin.
     */
    public static float top(int screenH, float h, float margin) {
        // A drawing taller than the screen is pinned at the margin rather than centred.
        return Math.max(margin, (screenH - h) / 2f);
    }

    /*
     * Zoom limit and step
     */
    public static final int ZOOM_MAX = 4;
    public static final float ZOOM_STEP = 1.25f;

    /**
     * Line thickness
     */
    public static int thickness(boolean onBranch) {
        return onBranch ? 2 : 1;
    }

    /**
     * Offset that centres the focus
     */
    public static int slide(int focusPos, int view) {
        // e.g. view 200, focus 30: offset 70 puts the focus at 100.
        return view / 2 - focusPos;
    }

    /**
     * Offset that keeps the focus at least one and a half rows from the top
     */
    public static int rise(int focusPos, int treeSize, int view, int row) {
        int oy = view - treeSize;
        int top = row + row / 2;
        // oy aligns the tree's bottom with the view's bottom. e.g. view 300, tree 500, row 20: oy
        // -200 and top 30. Focus 100 gives -100 < 30, so the offset is -70.
        return oy + focusPos < top ? top - focusPos : oy;
    }

    /**
     * Which edges have content past them
     */
    public static boolean[] more(int offset, int treeSize, int view) {
        // [0] means content lies before the view; [1] means content lies past its far edge.
        return new boolean[]{offset < 0, offset + treeSize > view};
    }

    /**
     * Zoom steps and the size each step scales to
     */
    public static int zoomLevel(int level, int d) {
        // Clamps the level to -4..4.
        return Math.max(-ZOOM_MAX, Math.min(ZOOM_MAX, level + d));
    }

    public static float zoomScale(int level) {
        // e.g. level 2 gives 1.5625 and level -2 gives 0.64.
        return (float) Math.pow(ZOOM_STEP, level);
    }

    /**
     * Logical canvas actually covered at a zoom level
     */
    public static int zoomView(int view, int level) {
        // e.g. view 400 at level 2 covers 256.
        return Math.round(view / zoomScale(level));
    }

    /**
     * Scale that fits a drawing into a pane, at most 1
     */
    public static float fitDrawing(int w, int h, int pw, int ph) {
        // A zero or negative size returns 1 instead of dividing by it.
        return w > 0 && h > 0 ? Math.min(1f, Math.min(pw / (float) w, ph / (float) h)) : 1f;
    }

    /**
     * Draw layers.
     */
    public enum Layer {
        LINKS(true), ITEMS(false), FOCUS(true), MARKS(true), TEXT(false);

        public final boolean batched;

        Layer(boolean batched) {
            this.batched = batched;
        }
    }
}
