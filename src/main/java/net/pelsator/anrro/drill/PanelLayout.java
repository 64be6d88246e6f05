/*
 * Works out every size of the panel from the title, tag, hint, crumb count and a text-width
 * function. grid() takes its body from input and essentia counts, and shape() takes it from a
 * view's size. Both then call finish(), which wraps the crumbs to the width left of the mechanism
 * column, derives header and panel height, and fits the title. PanelDraw reads the resulting
 * fields to place everything.
 */
package net.pelsator.anrro.drill;

import java.util.function.ToIntFunction;

import net.pelsator.anrro.client.Breadcrumb;
import net.pelsator.anrro.client.TitleFit;

/**
 * All sizes are unscaled panel units.
 */
public final class PanelLayout {
    public static final int ROW_H = 18;
    public static final int PAD = 3;
    public static final int TITLE_GAP = 5;
    public static final int GRID_COLS = 6;
    public static final float MECH_SCALE = 0.75F;
    /**
     * This comes to round(12.0) = 12, so CRUMB_H is 14.
     */
    public static final int MECH_PX = Math.round(16.0F * MECH_SCALE);
    public static final float TAG_SCALE = 0.5F;
    public static final int CRUMB_H = MECH_PX + 2;
    public static final int ARROW_W = 9;
    public static final String CRUMB_ELLIPSIS = "…";
    public static final int HINT_H = 10;
    public static final int HINT_GAP = 4;
    public static final float HINT_SCALE = 0.6F;
    public static final int TITLE_MAX = 15;
    public static final String BASE_TEXT = "(base item)";
    public final int panelW;
    public final int panelH;
    public final int headerH;
    public final int cols;
    public final int rows;
    public final int essCols;
    public final int mechW;
    public final int[][] crumbLines;
    public final String tag;
    public final float tagW;
    public final String hint;
    public final TitleFit title;
    public final float titleDy;

    private PanelLayout(int panelW, int panelH, int headerH, int cols, int rows, int essCols, int mechW, int[][] crumbLines, String tag, float tagW, String hint, TitleFit title, float titleDy) {
        this.panelW = panelW;
        this.panelH = panelH;
        this.headerH = headerH;
        this.cols = cols;
        this.rows = rows;
        this.essCols = essCols;
        this.mechW = mechW;
        this.crumbLines = crumbLines;
        this.tag = tag;
        this.tagW = tagW;
        this.hint = hint;
        this.title = title;
        this.titleDy = titleDy;
    }

    public int contentW() {
        return this.panelW - PAD * 2;
    }

    /**
     * Example: 8 inputs give cols 6 and rows 2, a 36-unit ingredient block. 3 essentia give
     * essCols 3 and essRows 1, so the body is 54. With 0 inputs there is one column, no rows and a
     * single ROW_H block for the base text.
     */
    public static PanelLayout grid(String title, String tag, String hint, int crumbs, int inputs, int baseIndent, int essentia, ToIntFunction<String> width) {
        boolean base = inputs == 0;
        int cols = base ? 1 : Math.max(1, Math.min(inputs, GRID_COLS));
        int rows = base ? 0 : (inputs + cols - 1) / cols;
        int ingBlockH = base ? ROW_H : rows * ROW_H;
        int essCols = essentia > 0 ? Math.max(1, Math.min(essentia, GRID_COLS)) : 0;
        int essRows = essentia > 0 ? (essentia + essCols - 1) / essCols : 0;
        int mechW = mechW(tag, width);
        // The width must hold the icon column, the title and the mechanism side by side, the
        // widest grid row, and the minimum bar width.
        int w = Math.max(Math.max(titleWidth(title, width) + 18 + mechW, cols * 18), barMinWidth(mechW));
        if (base) {
            w = Math.max(w, baseIndent + width.applyAsInt(BASE_TEXT));
        }

        if (essentia > 0) {
            w = Math.max(w, essCols * 18);
        }

        // The hint is measured at its HINT_SCALE draw scale.
        int panelW = Math.max(w + 2 * PAD, hintW(hint, width) + 2 * PAD);
        return finish(panelW, ingBlockH + essRows * ROW_H, cols, rows, essCols, mechW, title, tag, hint, crumbs, width);
    }

    /**
     * The body is the view height plus TITLE_GAP. No grid or essentia columns are set.
     */
    public static PanelLayout shape(String title, String tag, String hint, int crumbs, int viewW, int viewH, ToIntFunction<String> width) {
        int mechW = mechW(tag, width);
        int panelW = Math.max(Math.max(viewW, barMinWidth(mechW)) + 2 * PAD, hintW(hint, width) + 2 * PAD);
        // TITLE_GAP matches the view's y offset in PanelDraw.drawShape.
        return finish(panelW, TITLE_GAP + viewH, 0, 0, 0, mechW, title, tag, hint, crumbs, width);
    }

    private static PanelLayout finish(int panelW, int bodyH, int cols, int rows, int essCols, int mechW, String title, String tag, String hint, int crumbs, ToIntFunction<String> width) {
        int leftW = panelW - 2 * PAD - mechW;
        // Crumbs are drawn at 0.75 scale, so the available width is divided by 0.75 to count in
        // crumb units. A leftW of 90 allows 120.
        int[][] lines = Breadcrumb.lines(crumbs, (int)((float)leftW / 0.75F), 16, ARROW_W, width.applyAsInt(CRUMB_ELLIPSIS));
        // At least one crumb line is reserved, even when there are none. Two lines give 2 * 14 +
        // 18 = 46.
        int hh = Math.max(1, lines.length) * CRUMB_H + ROW_H;
        // The constants 6 and 10 equal 2 * PAD and HINT_H.
        int panelH = hh + bodyH + 6 + 10;
        TitleFit fit = TitleFit.fit(title, leftW - 18, titleScale(title), width);
        // titleDy centres the title, 8 units high at scale 1, in the 18-unit row. Scale 1 gives 5,
        // and scale 0.75 gives 6.
        return new PanelLayout(panelW, panelH, hh, cols, rows, essCols, mechW, lines, tag, (float)width.applyAsInt(tag) * TAG_SCALE, hint, fit, (18.0F - 8.0F * fit.scale) / 2.0F);
    }

    /**
     * Titles longer than TITLE_MAX shrink in proportion: 20 characters give 15 / 20 = 0.75. A null
     * title keeps scale 1.
     */
    static float titleScale(String s) {
        int n = s != null ? s.length() : 0;
        return n > TITLE_MAX ? (float)TITLE_MAX / (float)n : 1.0F;
    }

    static int titleWidth(String s, ToIntFunction<String> width) {
        return Math.round((float)width.applyAsInt(s) * titleScale(s));
    }

    static int mechW(String tag, ToIntFunction<String> width) {
        // Takes the larger of the 12-unit catalyst icon and the tag at half scale, then adds 2. A
        // 30-wide tag gives 15 + 2 = 17.
        return Math.max(MECH_PX, (int)Math.ceil((double)((float)width.applyAsInt(tag) * TAG_SCALE))) + 2;
    }

    static int barMinWidth(int mechW) {
        return 36 + mechW;
    }

    /**
     * Rounded up so the scaled hint never overflows the panel.
     */
    static int hintW(String hint, ToIntFunction<String> width) {
        return (int)Math.ceil((double)((float)width.applyAsInt(hint) * HINT_SCALE));
    }
}
