/*
 * Draws the floating panel with static methods, in one of three forms: a loading line with a
 * spinning icon, a grid of inputs, or a custom shape view. box() records the area the panel sits
 * against. place() turns that area, the Settings anchor and offsets, and a scale into the panel's
 * top-left point px/py in scaled units, and stores the on-screen size in lastW/lastH. Each draw
 * method calls place() before it pushes a scale transform, then draws at px/py. A shape view that
 * fails to draw is replaced by a grid, taken from Host.drawFailed.
 */
package net.pelsator.anrro.drill;

import java.util.List;

import net.pelsator.anrro.client.Marks;

public final class PanelDraw {
    /**
     * ARGB colour with alpha 0xB0 over black, so the panel background is partly see-through.
     */
    public static final int BG_COLOR = 0xB0000000;
    public static final int TITLE_COLOR = -8090;
    public static final int TEXT_COLOR = 0xFFFFFFFF;
    public static final int DIM_COLOR = 0xFFAAAAAA;
    /**
     * In cycled, each alternative stays on screen for this many milliseconds before the next one
     * is shown.
     */
    public static final long CYCLE_MS = 1000L;

    /**
     * Area the panel is placed against, in unscaled units. box() always sets the origin to 0,0,
     * and place() reads these fields.
     */
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static boolean overContainer;
    /**
     * Size of the panel on screen after scaling, written by place(). Being volatile, a read on
     * another thread sees the latest write.
     */
    private static volatile int lastW = 0;
    private static volatile int lastH = 0;
    private static volatile double lastScale;
    /**
     * Panel top-left in scaled units, as computed by the most recent place() call.
     */
    private static int px = 0;
    private static int py = 0;

    /**
     * Must be called before place() to take effect. The container flag is later passed to
     * ScreenRule.lift.
     */
    public static void box(int w, int h, boolean container) {
        boxX = 0;
        boxY = 0;
        boxW = w;
        boxH = h;
        overContainer = container;
    }

    public static void boxOverJei(int w, int h) {
        box(w, h, true);
    }

    public static int lastW() {
        return lastW;
    }

    public static int lastH() {
        return lastH;
    }

    public static double lastScale() {
        return lastScale;
    }

    public static int boxW() {
        return boxW;
    }

    public static int px() {
        return px;
    }

    public static int py() {
        return py;
    }

    /**
     * The box is divided by scale because drawing happens inside g.scale(scale), while
     * panelW/panelH are already in those units. Example: scale 2, boxW 400, panelW 100, anchor
     * TOP_RIGHT, offsetX 5 gives bw 200 and px = 200 - 100 - 5 = 95, which is 190 on screen; lastW
     * is 200.
     */
    public static void place(int panelW, int panelH, double scale) {
        lastW = (int)Math.round((double)panelW * scale);
        lastH = (int)Math.round((double)panelH * scale);
        lastScale = scale;
        int bx = (int)((double)boxX / scale);
        int by = (int)((double)boxY / scale);
        int bw = (int)((double)boxW / scale);
        int bh = (int)((double)boxH / scale);
        boolean left = Settings.anchor == Settings.Anchor.TOP_LEFT || Settings.anchor == Settings.Anchor.BOTTOM_LEFT;
        boolean top = Settings.anchor == Settings.Anchor.TOP_LEFT || Settings.anchor == Settings.Anchor.TOP_RIGHT;
        px = left ? bx + Settings.offsetX : bx + bw - panelW - Settings.offsetX;
        py = top ? by + Settings.offsetY : by + bh - panelH - Settings.offsetY;
        // The lift is asked for with true only for the BOTTOM_LEFT anchor. It is divided by scale
        // and rounded up, and it only ever moves the panel by whole units.
        py -= (int)Math.ceil((double)ScreenRule.lift(left && !top, overContainer) / scale);
    }

    /**
     * Callbacks for what PanelDraw does not draw itself: the essentia cells, and a replacement
     * grid view when a shape view cannot draw.
     */
    public interface Host<I> {
        void essentia(int x, int y, int cols, int cellSize);

        OverlayView<I> drawFailed(OverlayView<I> view);
    }

    public static <I> void draw(Gfx g, Host<I> host, OverlayView<I> s, double scale) {
        // There is no default branch, so any other kind draws nothing.
        switch(s.kind) {
            case LOADING:
                drawLoading(g, s.icon, scale);
                break;
            case GRID:
                drawGrid(g, host, s, scale);
                break;
            case SHAPE:
                drawShape(g, host, s, scale);
        }

    }

    /**
     * Grid, header, essentia and hint are drawn in one scaled push/pop, at positions relative to
     * the px/py that place() just set.
     */
    private static <I> void drawGrid(Gfx g, Host<I> host, OverlayView<I> s, double scale) {
        PanelLayout l = s.layout;
        place(l.panelW, l.panelH, scale);
        int panelX = px;
        int panelY = py;
        g.push();
        g.scale((float)scale, (float)scale, 1.0F);
        int x = panelX + PanelLayout.PAD;
        int y = panelY + PanelLayout.PAD;
        g.rect(panelX, panelY, panelX + l.panelW, panelY + l.panelH, BG_COLOR);
        drawHeader(g, s, x, y);
        int n = s.alts.size();
        // With no inputs, the base text takes one row. This matches the ROW_H block that
        // PanelLayout.grid reserves when inputs is 0.
        if (n == 0) {
            g.text(PanelLayout.BASE_TEXT, x, (float)(y + l.headerH + PanelLayout.TITLE_GAP), DIM_COLOR, true);
        } else {
            for(int i = 0; i < n; ++i) {
                // Cell i goes in column i % cols and row i / cols. With 6 columns, i = 7 lands at
                // x+18, one ROW_H below the header.
                int gx = x + i % l.cols * 18;
                int gy = y + l.headerH + i / l.cols * PanelLayout.ROW_H;
                drawInput(g, s, i, gx, gy);
            }
        }

        if (l.essCols > 0) {
            // The essentia cells start under the ingredient rows, one ROW_H down when the base
            // text is shown, and use a cell size of 18.
            host.essentia(x, y + l.headerH + (n == 0 ? PanelLayout.ROW_H : l.rows * PanelLayout.ROW_H), l.essCols, 18);
        }

        // HINT_H and HINT_GAP are counted into panelH by the layout.
        drawViewHint(g, l.hint, panelX + PanelLayout.PAD, panelY + l.panelH - PanelLayout.PAD - PanelLayout.HINT_H + PanelLayout.HINT_GAP);
        g.pop();
    }

    /**
     * The header is drawn only after the view reports success, so a failed view leaves no header
     * on top of the fallback grid.
     */
    private static <I> void drawShape(Gfx g, Host<I> host, OverlayView<I> s, double scale) {
        PanelLayout l = s.layout;
        place(l.panelW, l.panelH, scale);
        int panelX = px;
        int panelY = py;
        g.push();
        g.scale((float)scale, (float)scale, 1.0F);
        int x = panelX + PanelLayout.PAD;
        int y = panelY + PanelLayout.PAD;
        g.rect(panelX, panelY, panelX + l.panelW, panelY + l.panelH, BG_COLOR);
        boolean ok = s.view.draw(x, y + l.headerH + PanelLayout.TITLE_GAP);
        if (ok) {
            drawHeader(g, s, x, y);
        }

        drawViewHint(g, l.hint, panelX + PanelLayout.PAD, panelY + l.panelH - PanelLayout.PAD - PanelLayout.HINT_H + PanelLayout.HINT_GAP);
        g.pop();
        // The fallback runs after pop(), because drawGrid pushes its own scale. Run inside this
        // transform, the scale would be applied twice.
        if (!ok) {
            drawGrid(g, host, host.drawFailed(s), scale);
        }

    }

    /**
     * Drawn at HINT_SCALE, which PanelLayout.hintW uses to size the panel.
     */
    private static void drawViewHint(Gfx g, String hint, int x, int y) {
        g.push();
        // Translating first and then scaling keeps the hint's origin at x,y and shrinks only its
        // glyphs.
        g.translate((float)x, (float)y, 0.0F);
        g.scale(PanelLayout.HINT_SCALE, PanelLayout.HINT_SCALE, 1.0F);
        g.text(hint, 0.0F, 0.0F, DIM_COLOR, true);
        g.pop();
    }

    /**
     * Cached width of the widest loading line with an ellipsis added. It is -1 until the first
     * drawLoading call measures it. The panel width uses this value, so it stays the same as the
     * lines change.
     */
    private static int loadingLongest = -1;
    /**
     * Top-left of the space below the loading row that belowW/belowH reserve, in scaled units, for
     * callers to draw into.
     */
    private static int belowX;
    private static int belowY;

    public static void drawLoading(Gfx g, Object item, double scale) {
        drawLoading(g, item, scale, 0, 0);
    }

    public static int belowX() {
        return belowX;
    }

    public static int belowY() {
        return belowY;
    }

    public static void drawLoading(Gfx g, Object item, double scale, int belowW, int belowH) {
        String line = RecipeLoad.line(g.millis());

        if (loadingLongest < 0) {
            int longest = 0;
            for (String l : RecipeLoad.LINES) longest = Math.max(longest, g.textWidth(l + "…"));
            loadingLongest = longest;
        }

        int pad = PanelLayout.PAD;
        int rowH = 16;
        int gap = 4;
        // The width fits either pad, a 16-wide icon, a gap, the longest line and pad, or the
        // requested below area. Example: longest 100 and belowW 0 give 3+16+4+100+3 = 126.
        int pw = Math.max(pad + 16 + gap + loadingLongest + pad, pad * 2 + belowW);
        int ph = pad * 2 + rowH + belowH;
        place(pw, ph, scale);
        int panelX = px, panelY = py;
        belowX = panelX + pad;
        belowY = panelY + pad + rowH + pad;

        g.push();
        g.scale((float)scale, (float)scale, 1.0F);
        g.rect(panelX, panelY, panelX + pw, panelY + ph, BG_COLOR);
        if (item != null) {
            g.push();
            // Moving to the centre of the 16-unit icon and drawing it at -8,-8 makes the rotation
            // spin it about its own centre.
            g.translate(panelX + pad + 8, panelY + pad + 8, 0);
            g.rotate(RecipeLoad.spin(g.millis()));
            g.item(item, -8, -8, null);
            g.pop();
        }
        g.text(line, panelX + pad + 16 + gap, panelY + pad + 4, DIM_COLOR, true);
        g.pop();
    }

    /**
     * An input with a null list is shown as its text label. Otherwise one cycled alternative is
     * drawn with the label as its overlay, and a check mark is added when enough[i] is set.
     */
    private static <I> void drawInput(Gfx g, OverlayView<I> s, int i, int x, int y) {
        List<I> alts = s.alts.get(i);
        if (alts == null) {
            g.text(s.labels[i], x, (float)(y + 5), TEXT_COLOR, true);
        } else {
            I shown = cycled(alts, g.millis());
            if (shown != null) {
                g.item(shown, x, y, s.labels[i]);
            }

            if (s.enough[i]) {
                Marks.check(g, x, y);
            }

        }
    }

    /**
     * An empty list gives null and one entry is always returned as is. With several, the time
     * picks one: 3 alternatives at 4500 ms give 4500 / 1000 = 4, and 4 % 3 = 1, the second.
     */
    public static <I> I cycled(List<I> alts, long millis) {
        if (alts.size() <= 1) {
            return alts.isEmpty() ? null : alts.get(0);
        } else {
            return alts.get((int)(millis / CYCLE_MS % (long)alts.size()));
        }
    }

    /**
     * The mechanism is right-aligned at the content edge and the icon sits at x. The title starts
     * 18 units to its right, at the fitted scale and titleDy. The crumb lines follow under the
     * title row.
     */
    private static <I> void drawHeader(Gfx g, OverlayView<I> s, int x, int y) {
        PanelLayout l = s.layout;
        drawMechanism(g, s, x + l.contentW(), y);
        if (s.icon != null) {
            g.item(s.icon, x, y, null);
        }

        g.push();
        g.translate((float)(x + 18), (float)(y + l.titleDy), 0.0F);
        g.scale(l.title.scale, l.title.scale, 1.0F);
        g.text(l.title.text, 0.0F, 0.0F, TITLE_COLOR, true);
        g.pop();

        // CRUMB_H exceeds MECH_PX by 2, so each crumb line starts 1 unit below the ROW_H title
        // row.
        float top = (float)(y + PanelLayout.ROW_H) + (float)(PanelLayout.CRUMB_H - PanelLayout.MECH_PX) / 2.0F;
        int[][] lines = l.crumbLines;

        for(int li = 0; li < lines.length; ++li) {
            g.push();
            g.translate((float)x, top + (float)li * (float)PanelLayout.CRUMB_H, 0.0F);
            g.scale(0.75F, 0.75F, 1.0F);
            // Every line after the first begins with an arrow, so a wrapped trail reads as one
            // chain.
            drawCrumbLine(g, s, lines[li], li > 0);
            g.pop();
        }

    }

    /**
     * Works in 0.75-scaled units. shown holds crumb indices, where -1 stands for an elided run
     * drawn as an ellipsis. cx moves by ARROW_W per arrow, ellipsisW per ellipsis and 16 per item.
     */
    private static <I> void drawCrumbLine(Gfx g, OverlayView<I> s, int[] shown, boolean leadArrow) {
        int cx = 0;

        for(int i = 0; i < shown.length; ++i) {
            if (i > 0 || leadArrow) {
                Marks.draw(g, Marks.ARROW, cx + 2, 5, -11739060, -16111094);
                cx += PanelLayout.ARROW_W;
            }

            if (shown[i] == -1) {
                g.text(PanelLayout.CRUMB_ELLIPSIS, (float)cx, 4.0F, DIM_COLOR, true);
                cx += s.ellipsisW;
            } else {
                g.item(s.crumbs.get(shown[i]), cx, 0, s.crumbCounts[shown[i]]);
                cx += 16;
            }
        }

    }

    /**
     * Stacks the catalyst icon over the tag text, both right-aligned at right, and centres the
     * stack vertically in headerH.
     */
    private static <I> void drawMechanism(Gfx g, OverlayView<I> s, int right, int top0) {
        PanelLayout l = s.layout;
        float tagH = 4.0F;
        boolean hasCat = s.catalyst != null;
        // Example: with a catalyst and headerH 32, blockH = 12 + 1 + 4 = 17 and the stack starts
        // at top0 + 7.5. The tag then sits 13 units lower.
        float blockH = hasCat ? (float)PanelLayout.MECH_PX + 1.0F + tagH : tagH;
        float top = (float)top0 + ((float)l.headerH - blockH) / 2.0F;
        if (hasCat) {
            g.push();
            g.translate((float)(right - PanelLayout.MECH_PX), top, 0.0F);
            g.scale(PanelLayout.MECH_SCALE, PanelLayout.MECH_SCALE, 1.0F);
            g.item(s.catalyst, 0, 0, null);
            g.pop();
            top += (float)(PanelLayout.MECH_PX + 1);
        }

        g.push();
        g.translate((float)(right - l.tagW), top, 0.0F);
        g.scale(PanelLayout.TAG_SCALE, PanelLayout.TAG_SCALE, 1.0F);
        g.text(l.tag, 0.0F, 0.0F, s.tagColor, true);
        g.pop();
    }

    private PanelDraw() {
    }
}
