/*
 * Draws the guide card for the current step each frame, plus the item list panel and the loading
 * panel. draw first picks the step to show (the finished step while the beat runs, or a crumb
 * browsed through the dock or the hold) and has the card lay itself out. open then places the
 * panel, paints its background and hint lines, and pushes a transform, or docked does so beside
 * the tree. A kind-specific drawer paints the body, and close adds the beat's glow or check and
 * pops that transform. The drawers share static state: open or docked sets fx, fy, pw, ph and ch,
 * and draw sets phase and phaseT, so open must run before any drawer and before close.
 */
package net.pelsator.anrro.guided;

import java.util.List;

import net.pelsator.anrro.client.Marks;
import net.pelsator.anrro.client.Sprite;
import net.pelsator.anrro.drill.Gfx;
import net.pelsator.anrro.drill.GoggleQueue;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeBox;
import net.pelsator.anrro.drill.Settings;

/**
 * Draws the guide card: the current step, one row (ROW) high,
 * its chain of crumbs and the hint lines below.
 */
public final class CardDraw {

    private CardDraw() {}

    public static final int PAD = 3;
    public static final int ROW = 18;
    public static final int GAP = 4;
    public static final int BAR_W = 48;
    public static final int BAR_H = 4;

    public static final float CRUMB_SCALE = 0.75f;
    /**
     * Crumb icons are scaled item icons: round(16 × 0.75) = 12 pixels.
     */
    public static final int CRUMB = Math.round(16 * CRUMB_SCALE);
    public static final int CRUMB_SEP = 7;

    public static final int GRID_COLS = 6;
    public static final int GATHER_COLS = 3;

    // Colors
    public static final int BG = 0xB0000000;   // panel
    public static final int TEXT = 0xFFFFFFFF;
    public static final int DIM = 0xFFAAAAAA;
    public static final int GOLD = 0xFFFFAA00;
    public static final int MARK = 0xFFFFD700;   // TAKE marks only
    public static final int MARK_EDGE = 0xFF6E5A24;
    public static final int MARK_BACK = 0xD0000000;
    public static final int GREEN = 0xFF4CE04C;   // have ≥ need
    public static final int BAR_BG = 0xFF303030;
    public static final int DIM_BAR = 0xFF5A7A5A;   // waiting
    public static final int SLIDE_PX = 24;   // distance the card slides during the beat
    /**
     * Height reserved for the chain strip: 9 + 12 + 2 = 23.
     */
    public static final int CHAIN_H = 9 + CRUMB + 2;
    
    public static final int LINE = 0x60FFFFFF;  // rules: translucent white
    
    /**
     * Each pair is an x, y offset of one pixel that sep paints; y runs 0..4, which matches
     * SEP_PX_H.
     */
    static final int[][] SEP_PX = {{0, 0}, {1, 0}, {1, 1}, {2, 1}, {2, 2}, {3, 2}, {1, 3}, {2, 3}, {0, 4}, {1, 4}};
    static final int SEP_PX_H = 5;
    public static final int HINT_LINE = 10;
    public static final int CAP_H = Math.round(9);
    
    /**
     * Hourglass sprite, cached for the Gfx it was made with.
     */
    private static Sprite hourglass;
    private static Gfx hourglassFor;
    /**
     * Set at the start of each draw and read by open (slide) and close (glow, check), so they
     * always describe the beat of the frame being drawn.
     */
    private static Beat.Phase phase = Beat.Phase.IDLE;
    private static float phaseT;
    /**
     * fx, fy is the content origin, pw, ph the panel size and ch the content height; open or
     * docked write them and every drawer reads them.
     */
    private static int fx, fy, pw, ph, ch;
    
    public static final int STRUCK_DIM = 0xA0000000;
    public static final int STRIKE = 0xFFFF5555;
    public static final int HOVER = 0xA0FFFFFF;
    public static final long FLASH_MS = 300;
    public static <I, R> void draw(Gfx g, CardHost<I, R> host, GuideTick<I, R> tick, GuideCard<I, R> card,
                                   boolean treeShown, List<String> hint, String toggleKey) {
        long now = g.millis();
        Beat beat = tick.beat();
        phase = beat.phase(now);
        phaseT = beat.progress(now);
        // old is true only in the DONE, GLOW or CHECK phases and only when a finished step exists,
        // matching the choice beat.shown makes on the next line.
        boolean old = beat.showsFinished(now) && tick.finished() != null;
        // While the beat runs, the finished step stays on screen.
        StepEngine.Step<I, R> s = beat.shown(now, tick.finished(), tick.step());
        List<StepEngine.Crumb<I>> shownChain = old ? tick.finishedChain() : tick.chain();
        // A browsed crumb replaces the shown step
        int sel = -1;
        // A non-negative index means the dock is showing that crumb; its step then replaces the
        // shown one, the live chain is used even mid-beat, and sel marks it.
        int gather = tick.engine() == null ? -1 : Dock.shownCrumb(treeShown, tick.chain());
        if (gather >= 0) {
            StepEngine.Step<I, R> at = tick.browsed(gather);
            if (at != null) {
                s = at;
                shownChain = tick.chain();
                sel = gather;
            }
        } else if (!old && tick.hold().held() && tick.engine() != null && !tick.chain().isEmpty()) {
            int idx = tick.hold().shown(tick.chain());
            if (idx >= 0 && tick.chain().get(idx).mark != StepEngine.Mark.CURRENT) {
                StepEngine.Step<I, R> at = tick.browsed(idx);
                if (at != null) {
                    s = at;
                    sel = idx;
                }
            }
        }
        // Returning here skips open, so no transform is pushed and close must not run.
        if (s == null) return;
        Dock dock = host.dock();
        float dockP = host.dockProgress();
        int room = dockRoom(dock, dockP);
        // Only a gather card is limited by the dock's room; every other kind gets
        // Integer.MAX_VALUE and so no limit.
        card.update(g, host, tick, s, shownChain, sel, s.kind == StepEngine.Kind.GATHER ? room : Integer.MAX_VALUE, hint, toggleKey, gather >= 0);
        open(g, card, dock, dockP);
        switch (s.kind) {
            case GATHER ->
                    drawGather(g, card);
            case TAKE ->
                    drawTake(g, card);
            case CRAFT ->
                    drawCraft(g, host, card, tick);
            default ->
                    drawPlan(g, card);
        }
        close(g);
    }

    /**
     * Converts the tree's height into card units and keeps 6 units spare; for example treeH 120 at
     * treeSc 0.5 gives 240 − 6 = 234. Without a tree, or before docking starts, there is no limit.
     */
    static int dockRoom(Dock d, float dockP) {
        if (dockP <= 0 || !d.hasTree()) return Integer.MAX_VALUE;
        return (int) (d.treeH() / d.treeSc()) - 6;
    }

    static  <I, R> void drawCraft(Gfx g, CardHost<I, R> host, GuideCard<I, R> c, GuideTick<I, R> tick) {
        StepEngine.Step<I, R> s = c.s;
        int w = c.contentW;
        // the grid starts below the header row and the countdown
        int by = fy + ROW + c.cdH + GAP;
        // The recipe view is centred horizontally inside the content width.
        boolean drawn = c.view != null &&
                c.view.draw(RecipeBox.origin(fx + (w - c.bodyW) / 2),
                        RecipeBox.origin(by));
        if (c.view != null && !drawn) {
            // the view failed to draw: remember the recipe and rebuild
            c.broken.add(s.recipe);
            c.stale();
        }
        if (!drawn) {
            int n = c.icon.length;
            for (int i = 0; i < n; i++) {
                // Fallback grid laid out row by row; for example i = 7 with 3 columns lands in
                // column 1, row 2, at fx + 18, by + 36.
                int gx = fx + (i % c.cols) * ROW, gy = by + (i / c.cols) * ROW;
                g.item(c.icon[i], gx, gy, c.text[i]);
                if (c.enough[i]) Marks.check(g, gx, gy);
            }
        }
        int x = fx;
        if (c.catalyst != null) g.item(c.catalyst, x, fy, null);
        // The catalyst slot is reserved even when empty, so the item, count and bar stay in the
        // same place.
        x += ROW + 2;
        g.item(c.item, x, fy, null);
        if (s.need > 0 && s.have >= s.need) Marks.check(g, x, fy);
        x += ROW + 2;
        g.text(c.num, x, fy + 5, s.have >= s.need ? GREEN : TEXT, true);
        x += c.numW + 4;
        // need 0 counts as full; otherwise have/need capped at 1. For example have 3, need 8 gives
        // 0.375, so round(48 × 0.375) = 18 filled pixels.
        bar(g, x, fy + 7, s.need == 0 ? 1 : Math.min(1, s.have / (float) s.need), s.waiting);
        if (s.waiting) hourglass(g).draw(x + BAR_W + 3, fy + 3, ROW - 6, ROW - 6);
        if (c.cdH > 0) {
            // The countdown is drawn only while the step's ready time lies in the future.
            long left = tick.readyAt(s.key) - tick.millis();
            if (left > 0) g.text(c.countdown(left), fx + ROW + 2, fy + ROW, DIM, true);
        }
        if (c.fuel != null) {
            // While waiting, 15 pixels are skipped to clear the hourglass, which sits 3 pixels
            // past the bar and is 12 wide.
            int fx2 = x + BAR_W + (s.waiting ? 15 : 0) + 4;
            g.text("+", fx2, fy + 5, TEXT, true);
            fx2 += c.plusW + 1;
            if (c.fuelIcon) host.drawFuel(c.fuel, fx2, fy);
            else g.text("fuel", fx2, fy + 5, TEXT, true);
        }
        chainUnder(g, c, pw - PAD * 2);
    }

     static <I, R> void drawGather(Gfx g, GuideCard<I, R> c) {
        g.item(c.glyph, fx, fy, null);
        g.text("gather", fx + ROW + 2, fy + 5, TEXT, true);
        // The "more" text goes where cell n would be, the first free slot after the last cell.
        int n = c.n, cols = c.cols, cell = c.cell;
        //  before the cells so item text drawn on top still shows
        if (c.more != null)
            g.text(c.more, fx + (n % cols) * cell, fy + ROW + (n / cols) * ROW + 5, DIM, true);
        // Cell, then ✓ when covered, then its count.
        for (int i = 0; i < n; i++) {
            // Columns are c.cell wide and rows ROW high, starting one row under the header.
            int gx = fx + (i % cols) * cell, gy = fy + ROW + (i / cols) * ROW;
            g.item(c.icon[i], gx, gy, null);
            if (c.enough[i]) Marks.check(g, gx, gy);
            g.text(c.text[i], gx + ROW, gy + 5, c.enough[i] ? GREEN : TEXT, true);
        }
        if (c.listShown) {
            // The list sits at the bottom of the content, above the chain strip when one is shown,
            // with a one-pixel rule GAP above it.
            int ly = fy + ch - (c.chain ? CHAIN_H : 0) - c.listH - GAP;
            g.rect(fx, ly - GAP - 1, fx + pw - PAD * 2, ly - GAP, LINE);
            listRows(g, c, fx, ly);
        }
        if (c.chain) chainUnder(g, c, pw - PAD * 2);
    }


    /**
     * Draws a title, then one ROW-high row per entry starting CAP_H + 3 below it; a struck row
     * gets a darkened icon, dim text and a red strike line, and the highlighted row is gold.
     */
    static <I, R> void listRows(Gfx g, GuideCard<I, R> c, int x, int y) {
        g.text(GuideCard.LIST_TITLE, x, y + 1, TEXT, true);
        if (c.listMore != null)
            g.text(c.listMore, x + c.titleW + GAP, y + 1, DIM, true);
        int ry = y + CAP_H + 3;
        for (int i = 0; i < c.listN; i++, ry += ROW) {
            boolean hi = i == c.listHi, off = c.listStruck[i];
            g.item(c.listIcon[i], x, ry, null);
            if (off) g.rect(x, ry, x + ROW - 2, ry + ROW - 2, STRUCK_DIM);
            g.text(c.listName[i], x + ROW + 2, ry + 5,
                    off ? DIM : hi ? GOLD : TEXT, true);
            g.text(c.listCount[i], x + c.listCountX, ry + 5,
                    off ? DIM : hi ? GOLD : DIM, true);
            if (off) g.rect(x + ROW, ry + CAP_H - 1, x + c.listW, ry + CAP_H, STRIKE);
        }
    }

    public static void takeLabels(Gfx g, List<TakeMarks.Label> labels) {
        // All backings are painted before any text so that an overlapping label's backing never
        // covers another label's text.
        for (TakeMarks.Label lb : labels)
            g.rect(lb.x - 1, lb.y - 1, lb.x + lb.w, lb.y + 8, MARK_BACK);
        for (TakeMarks.Label lb : labels)
            g.text(lb.text, lb.x, lb.y, MARK, true);
    }

    /**
     * Click flash and list geometry; the geometry is written by the most recent drawList and read
     * by listRowAt.
     */
    private static int clickedRow = -1;
    private static long clickedAt;
    private static GuideCard<?, ?> listAt;
    private static int listX, listY, listW;
    public static void listClicked(int row, long now) {
        clickedRow = row;
        clickedAt = now;
    }

    private static double listScale = 1;
    /**
     * Maps a pointer position to a list row: it is divided by the scale into panel units, then
     * rows are ROW tall from listY. For example scale 2, my 100, listY 40 gives y 50 and row (50 −
     * 40) / 18 = 0. Returns -1 for any card but the one last drawn, outside the row width, above
     * the rows or past the last row.
     */
    public static int listRowAt(GuideCard<?, ?> c, double mx, double my) {
        if (c != listAt || listScale <= 0) return -1;
        double x = mx / listScale, y = my / listScale;
        if (x < listX || x >= listX + listW || y < listY) return -1;
        int i = (int) ((y - listY) / ROW);
        return i < c.listN ? i : -1;
    }

    public static <I, R> void drawList(Gfx g, CardHost<I, R> host, GuideCard<I, R> c,
                                       ItemQueue<I> q, String toggleKey) {
        // Passes -1, -1 as the pointer position.
        drawList(g, host, c, q, toggleKey, -1, -1);
    }

    public static <I, R> void drawList(Gfx g, CardHost<I, R> host, GuideCard<I, R> c,
                                       ItemQueue<I> q, String toggleKey, double mx, double my) {
        drawList(g, host, c, q, null, toggleKey, mx, my);
    }

     public static <I, R> void drawList(Gfx g, CardHost<I, R> host, GuideCard<I, R> c,
                                        ItemQueue<I> q, GoggleQueue<I> gq,String toggleKey,
                                        double mx, double my) {
        // With a goggle queue, its struck set and version are passed so the card can mark struck
        // rows.
        if (gq != null) c.updateList(g, host, q, toggleKey, gq.struck(), gq.struckVersion());
        else c.updateList(g, host, q, toggleKey);
        double scale = net.pelsator.anrro.drill.Settings.scale;
        int w = c.fullW, h = c.contentH + c.hintH + PAD * 2;
        net.pelsator.anrro.drill.PanelDraw.place(w, h, scale);
        int px = net.pelsator.anrro.drill.PanelDraw.px(), py = net.pelsator.anrro.drill.PanelDraw.py();
        g.push();
        g.scale((float) scale, (float) scale, 1);
        g.rect(px, py, px + w, py + h, BG);
        listRows(g, c, px + PAD, py + PAD);
        // Geometry is recorded before listRowAt runs, so hover uses this frame's layout.
        listAt = c;
        listX = px + PAD;
        listY = py + PAD + CAP_H + 3;
        listW = w - PAD * 2;
        listScale = scale;
        int hover = listRowAt(c, mx, my);
        // A click outlines its row in gold for FLASH_MS (300 ms); gold wins over the hover colour
        // on the same row.
        boolean flash = clickedRow >= 0 && g.millis() - clickedAt < FLASH_MS;
        for (int i = 0; i < c.listN; i++) {
            boolean clicked = flash && i == clickedRow;
            if (i == hover || clicked)
                outline(g, listX - 2, listY + i * ROW - 1, listW + 2, ROW, clicked ? GOLD : HOVER);
        }
        // Hint lines fill the bottom of the panel; for example py 0, h 100 and 2 lines give 0 +
        // 100 − 3 − 20 + 1 = 78.
        int hy = py + h - PAD - c.hintSeg.length * HINT_LINE + 1;
        for (int i = 0; i < c.hintSeg.length; i++)
            hintLine(g, c, i, px + PAD, hy + i * HINT_LINE);
        g.pop();
    }

    
    static  <I, R> void drawTake(Gfx g, GuideCard<I, R> c) {
        g.item(c.glyph, fx, fy, null);
        g.text("take", fx + ROW + 2, fy + 5, TEXT, true);
        int n = c.icon.length;
        for (int i = 0; i < n; i++) {
            // Same cell layout as the gather grid, with every count in gold.
            int gx = fx + (i % c.cols) * c.cell, gy = fy + ROW + (i / c.cols) * ROW;
            g.item(c.icon[i], gx, gy, null);
            g.text(c.text[i], gx + ROW, gy + 5, GOLD, true);
        }
    }

     static <I, R> void drawPlan(Gfx g, GuideCard<I, R> c) {
        int x = fx;
        if (c.item != null) g.item(c.item, x, fy, null);
        x += ROW + 2;
        g.text("!", x, fy + 5, GOLD, true);
        x += c.bangW + GAP;
        // The key cap is an outer grey box with a dark box inset by one pixel, and the key's text
        // on top.
        g.rect(x, fy + 2, x + c.kw, fy + ROW - 3, 0xFF8C8C8C);
        g.rect(x + 1, fy + 3, x + c.kw - 1, fy + ROW - 4, 0xFF3A3A3A);
        g.text(c.key, x + 3, fy + 5, TEXT, true);
    }

    /**
     * The chain at the bottom of the card, under a rule.
     */

     static <I, R> void chainUnder(Gfx g, GuideCard<I, R> c, int w) {
        // The rule sits GAP + 1 pixels above the crumbs, which end one pixel above the content's
        // bottom edge.
        int ly = fy + ch - CRUMB - 2 - GAP - 1;
        g.rect(fx, ly, fx + w, ly + 1, LINE);
        drawChain(g, c, fx, fy + ch - CRUMB - 1, w);
    }

    static void sep(Gfx g, int x, int y) {
        for (int[] p : SEP_PX)
            g.rect(x + p[0], y + p[1], x + p[0] + 1, y + p[1] + 1, LINE);
    }

    /**
     * The crumb chain, windowed to fit maxW, with ellipses for the crumbs left out.
     */

     static <I, R> void drawChain(Gfx g, GuideCard<I, R> c, int x, int y, int maxW) {
        // The card picks the window; a leading ellipsis shows when crumbs were cut at the start.
        // With target set, a second ellipsis is drawn and then the last crumb, so the target stays
        // visible. The current crumb gets a gold ring.
        int size = c.crumbIcon.length;
        if (size == 0) return;
        int ell = c.ellW, cur = c.cur;
        ChainWindow win = c.window(maxW);
        if (win.from > 0) {
            g.text("…", x, y + 2, DIM, true);
            x += ell;
        }
        for (int i = win.from; i < win.to; i++) {
            if (i > win.from) {
                sep(g, x + 2, y + (CRUMB - SEP_PX_H) / 2);
                x += CRUMB_SEP;
            }
            x = crumb(g, c, i, x, y, i == cur);
        }
        if (win.target) {
            g.text("…", x + 2, y + 2, DIM, true);
            x += ell + CRUMB_SEP - 2;
            crumb(g, c, size - 1, x, y, size - 1 == cur);
        }
    }

    /**
     * The icon and its check are drawn under a 0.75 scale, so they shrink to 12 pixels; the ring
     * is drawn after the pop, in unscaled units, one pixel around. Returns the x just past the
     * crumb.
     */
    static <I, R> int crumb(Gfx g, GuideCard<I, R> c, int i, int cx, int y, boolean gold) {
        g.push();
        g.translate(cx, y, 0);
        g.scale(CRUMB_SCALE, CRUMB_SCALE, 1);
        g.item(c.crumbIcon[i], 0, 0, null);
        if (c.crumbCheck[i]) Marks.check(g, 0, 0);
        g.pop();
        if (gold) outline(g, cx - 1, y - 1, CRUMB + 2, CRUMB + 2, GOLD);
        return cx + CRUMB;
    }

    static void bar(Gfx g, int x, int y, float fill, boolean dim) {
        g.rect(x, y, x + BAR_W, y + BAR_H, BAR_BG);
        g.rect(x, y, x + Math.round(BAR_W * fill), y + BAR_H, dim ? DIM_BAR : GREEN);
    }

    /**
     * One pixel ring.
     */

     public static void outline(Gfx g, int x, int y, int w, int h, int c) {
        // Four one-pixel strips: top, bottom, left and right, all inside x..x+w and y..y+h.
        g.rect(x, y, x + w, y + 1, c);
        g.rect(x, y + h - 1, x + w, y + h, c);
        g.rect(x, y, x + 1, y + h, c);
        g.rect(x + w - 1, y, x + w, y + h, c);
    }

    private static Sprite hourglass(Gfx g) {
        // The sprite is rebuilt whenever a different Gfx instance is passed in.
        if (hourglassFor != g) {
            hourglass = new Sprite(g, "hourglass", 0);
            hourglassFor = g;
        }
        return hourglass;
    }

     static <I, R> void open(Gfx g, GuideCard<I, R> c, Dock d, float dockP) {
        double scale = Settings.scale;
        int lines = c.hintSeg.length, w = c.fullW;
        int th = c.contentH + c.hintH + PAD * 2;
        net.pelsator.anrro.drill.PanelDraw.place(w, th, scale);
        int px = net.pelsator.anrro.drill.PanelDraw.px(), py = net.pelsator.anrro.drill.PanelDraw.py();
        // The dock is told where the panel is on screen, in scaled pixels.
        d.side((float) (px * scale), (float) (w * scale), net.pelsator.anrro.drill.PanelDraw.boxW());
        // Beside the tree while docking
        if (!Dock.keyLine(dockP) && d.hasTree()) {
            docked(g, c, d, dockP, px, py, scale);
            return;
        }
        pw = w;
        ph = th;
        g.push();
        g.scale((float) scale, (float) scale, 1);
        if (phase == Beat.Phase.SLIDE) {
            boolean left = Settings.anchor == Settings.Anchor.TOP_LEFT || Settings.anchor == Settings.Anchor.BOTTOM_LEFT;
            // During SLIDE the panel starts 24 pixels off and slides to 0; left anchors shift
            // right, others shift left. For example phaseT 0.5 gives 12 pixels.
            g.translate((left ? 1 : -1) * SLIDE_PX * (1 - phaseT), 0, 0);
        }
        // The pushed transform stays active for the drawers and is popped in close.
        g.rect(px, py, px + w, py + th, BG);
        // hint lines at the bottom of the panel
        int hy = py + th - PAD - lines * HINT_LINE + 1;
        for (int i = 0; i < lines; i++) hintLine(g, c, i, px + PAD, hy + i * HINT_LINE);
        fx = px + PAD;
        fy = py + PAD;
        ch = c.contentH;
    }

    static <I, R> void docked(Gfx g, GuideCard<I, R> c, Dock d, float dockP,
                              int ox, int oy, double scale) {

        // Size follows the resize progress and position and scale follow the move progress: width
        // goes from the content box toward the dock's width, height toward the tree's height in
        // card units, and the origin moves from the panel's scaled position to beside the tree.
        float m = Dock.move(dockP), r = Dock.resize(dockP);
        float sc = d.treeSc();
        int w0 = c.contentW + PAD * 2, h0 = c.contentH + PAD * 2;
        float w = Dock.lerp(w0, d.width(w0), r);
        float h = Dock.lerp(h0, d.treeH() / sc, r);
        float s = Dock.lerp((float) scale, sc, m);
        float x = Dock.lerp((float) (ox * scale), d.besideX(w * sc), m);
        float y = Dock.lerp((float) (oy * scale), d.treeY(), m);
        pw = Math.round(w);
        ph = Math.round(h);
        g.push();
        g.translate(x, y, 0);
        g.scale(s, s, 1);
        g.rect(0, 0, pw, ph, BG);
        // Drawing is now relative to the translated origin, so content starts at PAD, PAD.
        fx = PAD;
        fy = PAD;
        ch = ph - PAD * 2;
    }

    /**
     * Used only to lay out and draw the hint lines under the loading panel.
     */
    private static final GuideCard<Object, Object> LOADING = new GuideCard<>();

    /** Loading panel, with the hint lines below it when there are any */
    public static void drawLoading(Gfx g, Object item, double scale, List<String> hint) {
        if (hint == null || hint.isEmpty()) {
            net.pelsator.anrro.drill.PanelDraw.drawLoading(g, item, scale);
            return;
        }
        // Hints are laid out first so the loading panel can be given their width and height.
        LOADING.hints(g, hint);
        net.pelsator.anrro.drill.PanelDraw.drawLoading(g, item, scale, LOADING.hintW, LOADING.hintH);
        g.push();
        g.scale((float) scale, (float) scale, 1);
        int px = net.pelsator.anrro.drill.PanelDraw.belowX(), py = net.pelsator.anrro.drill.PanelDraw.belowY();
        for (int i = 0; i < LOADING.hintSeg.length; i++)
            hintLine(g, LOADING, i, px, py + i * HINT_LINE);
        g.pop();
    }

    /**
     * Each line is split into segments with x offsets computed in advance; key segments become key
     * caps 9 pixels high, and other segments become dim text one pixel lower.
     */
    static <I, R> void hintLine(Gfx g, GuideCard<I, R> c, int li, int x, int y) {
        String[] seg = c.hintSeg[li];
        boolean[] key = c.hintKey[li];
        int[] sx = c.hintX[li];
        for (int k = 0; k < seg.length; k++) {
            if (key[k]) net.pelsator.anrro.client.KeyCap.draw(g, seg[k], x + sx[k], y, HINT_LINE - 1);
            else g.text(seg[k], x + sx[k], y + 1, DIM, true);
        }
    }

    //end of the beat: the card glows gold, then shows a green check
    static void close(Gfx g) {
        // Recovers the panel origin from the content origin set by open or docked.
        int px = fx - PAD, py = fy - PAD;
        if (phase == Beat.Phase.GLOW) {
            // Alpha rises and falls across the phase: phaseT 0 gives 0, 0.25 gives 127, 0.5 gives
            // 255 and 1 gives 0. Two rings are drawn, one just outside the panel and one on its
            // edge.
            int a = (int) (255 * (1 - Math.abs(2 * phaseT - 1)));
            int col = (a << 24) | 0xFFAA00;
            outline(g, px - 1, py - 1, pw + 2, ph + 2, col);
            outline(g, px, py, pw, ph, col);
        } else if (phase == Beat.Phase.CHECK) {
            outline(g, px, py, pw, ph, GREEN);
            // The mark is drawn three times as large and centred on a 5 by 4 unit footprint, which
            // becomes 15 by 12 pixels.
            int k = 3;
            g.push();
            g.translate(px + (pw - 5 * k) / 2f,
                    py + (ph - 4 * k) / 2f, 0);
            g.scale(k, k, 1);
            Marks.draw(g, Marks.CHECK, 0, 0, GREEN, 0xFF0A2A0A);
            g.pop();
        }
        // Balances the push made by open or docked.
        g.pop();
    }

}
