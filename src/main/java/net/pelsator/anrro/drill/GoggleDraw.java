package net.pelsator.anrro.drill;

import java.util.List;
import java.util.Objects;

import net.pelsator.anrro.client.KeyCap;

/**
 * The drawing of a {@link Goggle} - the animated {@link #icon}, its queue/mark {@link #frame}, and the hover
 * {@link #tooltip} - shared by every viewer. No MC types: all drawing goes through {@link Gfx}, and the texture is
 * an opaque handle.
 */
public final class GoggleDraw {

    /** The icon's on-screen size. */
    public static final int SIZE = 13;

    /** Z for a page's hover tooltip. */
    public static final float TOOLTIP_Z = 400f;

    /** Z just under {@link #TOOLTIP_Z}. */
    public static final float PAGE_Z = 399f;

    /** The sprite sheet's frame count, played at {@link #FPS}. */
    private static final int FRAMES = 11;

    private static final int FPS = 8;
    private static final int WHITE = 0xFFFFFFFF;
    /** The keycap glyph height. */
    private static final int CAP_H = 12;
    private static final int ROW_H = 14;
    private static final int PAD = 4;
    private static final int GAP = 10;
    /**
     * One cached tooltip shared by every caller. A second caller with different inputs rebuilds it
     * and replaces the first one's.
     */
    private static Tip tip;

    private GoggleDraw() {}

    /** The cadence's current frame, derived from the clock - nothing advances a held animation state. */
    static int frameIndex(long millis) {
        // 1000 / 8 = 125 ms per frame, so the 11-frame loop repeats every 1375 ms. For example,
        // millis = 2000 gives 16 % 11 = frame 5.
        return (int) ((millis / (1000 / FPS)) % FRAMES);
    }

    /** Whether the cursor is on the icon. */
    public static boolean inBounds(int x, int y, int mx, int my) {
        // Half-open test: the icon covers exactly SIZE px on each axis, and x + SIZE is already
        // outside.
        return mx >= x && mx < x + SIZE && my >= y && my < y + SIZE;
    }

    /** The animated icon at {@code (x, y)} in current GUI-space coordinates. */
    public static void icon(Gfx g, Object tex, int x, int y, boolean hover) {
        icon(g, tex, x, y, hover, GoggleTint.Tint.NONE);
    }

    /** The animated icon with an optional modifier {@link GoggleTint} - the border only; the sprite never shifts. */
    static void icon(Gfx g, Object tex, int x, int y, boolean hover, GoggleTint.Tint tint) {
        // Reset to opaque white so a colour left by earlier drawing doesn't tint the sprite.
        g.color(1, 1, 1, 1);
        g.enableBlend();
        g.enableAlpha();
        g.bind(tex);
        // The sheet is SIZE wide and SIZE * FRAMES (143) tall. The v offset frameIndex * SIZE
        // picks the frame, so frame 5 starts at v = 65.
        g.blit(x, y, 0, (float) (frameIndex(g.millis()) * SIZE), SIZE, SIZE, SIZE, SIZE, SIZE, SIZE * FRAMES);
        int border = GoggleTint.border(hover, tint);
        // A border of 0 means no tint and no hover, so no frame is drawn.
        if (border != 0) {
            frame(g, x, y, border);
        }
    }

    /** A goggle's queue state: the tint frame, then the page's queued label (if any) scaled at the icon's top-right. */
    public static void queue(Gfx g, GogglePage<?> p, GoggleTint.Tint tint, int x, int y) {
        if (tint != GoggleTint.Tint.NONE) {
            frame(g, x, y, tint.argb);
        }
        if (p.queuedLabel == null) {
            return;
        }
        float sc = p.queuedScale;
        g.push();
        // Places the label so it ends at x + SIZE + 1, the frame's outer right edge, given queuedW
        // as its drawn width.
        g.translate(x + SIZE + 1 - p.queuedW, y - 1, 0);
        g.scale(sc, sc, 1f);
        g.text(p.queuedLabel, 0, 0, WHITE, true);
        g.pop();
    }

    /** A one-pixel frame just outside the icon. */
    static void frame(Gfx g, int x, int y, int argb) {
        // Top and bottom strips span x-1 to x+SIZE+1, so they fill the corners. The side strips
        // below cover only the icon's height.
        g.rect(x - 1, y - 1, x + SIZE + 1, y, argb);
        g.rect(x - 1, y + SIZE, x + SIZE + 1, y + SIZE + 1, argb);
        g.rect(x - 1, y, x, y + SIZE, argb);
        g.rect(x + SIZE, y, x + SIZE + 1, y + SIZE, argb);
    }

    /** The tooltip's bold header line. */
    static String title(boolean guided, int listSize) {
        return "\u00a7l" + GoggleTint.title(guided, listSize);
    }

    /** A built tooltip, kept whole between frames: the head, the optional count title and the measured rows. */
    public static final class Tip {
        final String head;
        final String title;
        final int titleW;
        final List<GoggleTint.Row> rows;
        final int[] doesW;
        final int w;
        final int h;

        private Tip(String head, String title, int titleW, List<GoggleTint.Row> rows, int[] doesW, int w, int h) {
            this.head = head;
            this.title = title;
            this.titleW = titleW;
            this.rows = rows;
            this.doesW = doesW;
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Starts at a key no call produces, so the first call always builds.
     */
    private static int tipKey = Integer.MIN_VALUE;
    /** The cached tutorial row's key - part of the tooltip's inputs, so the cache must see a rebind. */
    private static String tipTutorial;

    /** The tooltip without a tutorial row. */
    public static Tip tip(Gfx g, boolean guided, int macroCount, String ctrlName, int listSize) {
        return tip(g, guided, macroCount, ctrlName, listSize, null);
    }

    /**
     * The hover tooltip, rebuilt only when its inputs change. {@code tutorialKey} - non-null iff this goggle has a
     * tutorial mapped; its row appends last.
     */
    public static Tip tip(Gfx g, boolean guided, int macroCount, String ctrlName, int listSize, String tutorialKey) {
        boolean many = guided && listSize > 1;
        // Packs macroCount and a three-way list state (0, 1, more) as macroCount * 3 + state, so
        // macroCount = 2 with 4 queued gives 8. Off-guide is always -1, since those inputs don't
        // change the rows there.
        int key = guided ? macroCount * 3 + (many ? 2 : (listSize > 0 ? 1 : 0)) : -1;
        if (key != tipKey || tip == null || !Objects.equals(tutorialKey, tipTutorial)) {
            tipKey = key;
            tipTutorial = tutorialKey;
            // The gold count title shows only when macroCount is positive.
            String title = macroCount > 0 ? "\u00d7" + macroCount : null;
            List<GoggleTint.Row> rows = GoggleTint.rows(guided, ctrlName, listSize, tutorialKey);
            int capW = 0, doesMax = 0;
            int[] doesW = new int[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                capW = Math.max(capW, KeyCap.width(g, rows.get(i).key, CAP_H));
                doesW[i] = g.textWidth(rows.get(i).does);
                doesMax = Math.max(doesMax, doesW[i]);
            }
            int titleW = title == null ? 0 : g.textWidth(title);
            String head = title(guided, listSize);
            int headW = g.textWidth(head) + (title == null ? 0 : GAP + titleW);
            // Width is the wider of the head line and the widest keycap plus GAP plus the widest
            // action, then PAD on both sides.
            int w = Math.max(headW, capW + GAP + doesMax) + PAD * 2;
            // For example, 5 rows gives 4 + 10 + 4 + 70 + 4 - 2 = 90.
            int h = PAD + 10 + PAD + ROW_H * rows.size() + PAD - 2;
            tip = new Tip(head, title, titleW, rows, doesW, w, h);
        }
        return tip;
    }

    /**
     * The hover tooltip, anchored to the mouse: right of the cursor, flipped left / clamped only when the box would
     * run off-canvas.
     */
    public static void tooltip(Gfx g, Tip t, int mouseX, int mouseY, int screenW, int screenH) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        // Flip left only when the box would cross the 4px right margin. The flipped x is not
        // clamped.
        if (x + t.w > screenW - 4) {
            x = mouseX - 16 - t.w;
        }
        // Clamp into 4px top and bottom margins. If the box is taller than the screen, the top
        // margin wins.
        y = Math.max(4, Math.min(y, screenH - t.h - 4));
        // Lifted above the page's buttons and key glyphs.
        g.push();
        g.translate(0, 0, 300f);
        box(g, x, y, t.w, t.h);
        int cx = x + PAD;
        int cy = y + PAD;
        // The count title, if any, sits right-aligned on the head's line in gold.
        g.text(t.head, cx, cy, WHITE, true);
        if (t.title != null) {
            g.text(t.title, x + t.w - PAD - t.titleW, cy, GoggleTint.Tint.GOLD.argb, true);
        }
        cy += 10;
        // A 1px translucent separator under the head line.
        g.rect(cx, cy, x + t.w - PAD, cy + 1, 0x60FFFFFF);
        cy += PAD;
        for (int i = 0; i < t.rows.size(); i++) {
            GoggleTint.Row r = t.rows.get(i);
            KeyCap.draw(g, r.key, cx, cy, CAP_H);
            // The action words wear the row's tint; the keycaps never do.
            int c = r.tint == GoggleTint.Tint.NONE ? WHITE : r.tint.argb;
            // Actions are right-aligned using the widths cached in doesW, so nothing is measured
            // per frame.
            g.text(r.does, x + t.w - PAD - t.doesW[i], cy + 2, c, true);
            cy += ROW_H;
        }
        g.pop();
    }

    /** The classic dark tooltip frame, drawn as flat gradient fills. */
    static void box(Gfx g, int x, int y, int w, int h) {
        int bg = 0xF0100010;
        int b1 = 0x505000FF;
        int b2 = 0x5028007F;
        // Fill the body plus one-pixel outer strips on each side. The four outermost corner pixels
        // stay empty.
        g.gradientRect(0, x - 3, y - 4, x + w + 3, y - 3, bg, bg);
        g.gradientRect(0, x - 3, y + h + 3, x + w + 3, y + h + 4, bg, bg);
        g.gradientRect(0, x - 3, y - 3, x + w + 3, y + h + 3, bg, bg);
        g.gradientRect(0, x - 4, y - 3, x - 3, y + h + 3, bg, bg);
        g.gradientRect(0, x + w + 3, y - 3, x + w + 4, y + h + 3, bg, bg);
        // The vertical sides fade from b1 at the top to b2 at the bottom.
        g.gradientRect(0, x - 3, y - 3 + 1, x - 3 + 1, y + h + 3 - 1, b1, b2);
        g.gradientRect(0, x + w + 2, y - 3 + 1, x + w + 3, y + h + 3 - 1, b1, b2);
        g.gradientRect(0, x - 3, y - 3, x + w + 3, y - 3 + 1, b1, b1);
        g.gradientRect(0, x - 3, y + h + 2, x + w + 3, y + h + 3, b2, b2);
    }

    /** Scratch rect for {@link #tags}, so the per-frame draw path stays allocation-free. */
    private static final int[] TAG = new int[4];

    /** Every labelled goggle's always-visible badge; {@code at} is the surface's own slot placement. */
    public static void tags(Gfx g, GogglePage<?> p, int[] at) {
        tags(g, p, at, 300f);
    }

    /** {@link #tags} at an explicit {@code lift} above the calling z. */
    public static void tags(Gfx g, GogglePage<?> p, int[] at, float lift) {
        for (int i = 0; i < p.size(); i++) {
            String t;
            // Pages with a null label get no badge.
            if ((t = p.label(i)) != null) {
                p.tagRect(i, at, TAG);
                tag(g, t, TAG[0], TAG[1], TAG[2], TAG[3], WHITE, lift);
            }
        }
    }

    /**
     * The recipe buttons: {@code buttons[i]} gates button {@code i}, drawn at {@code (at[2i], at[2i+1])}; only as many
     * as {@code at} has positions for.
     */
    public static void recipeButtons(Gfx g, Object tex, boolean[] buttons, int[] at, int hover, GoggleTint.Tint tint) {
        // Stops at whichever runs out first, buttons or coordinate pairs. A trailing odd entry in
        // at is ignored.
        for (int i = 0; i < buttons.length && 2 * i + 1 < at.length; i++) {
            if (buttons[i]) {
                recipeButton(g, tex, at[2 * i], at[2 * i + 1], i == hover, tint);
            }
        }
    }

    /** One recipe button - the animated {@link GoggleDraw#icon} under a tint border. */
    public static void recipeButton(Gfx g, Object tex, int x, int y, boolean hover, GoggleTint.Tint tint) {
        icon(g, tex, x, y, hover, tint);
    }

    /**
     * The recipe-button index under {@code (mx, my)}, or -1 - the hit of {@link #recipeButtons}'s draw, same
     * {@link #inBounds} test. Only {@code buttons[i]}-true buttons count.
     */
    public static int recipeButtonAt(boolean[] buttons, int[] at, int mx, int my) {
        for (int i = 0; i < buttons.length && 2 * i + 1 < at.length; i++) {
            if (buttons[i] && inBounds(at[2 * i], at[2 * i + 1], mx, my)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A small occluding badge at {@code (x, y)}+{@code (w, h)}: the dark plate, then the label at 0.75. {@code lift} is
     * added to the calling z.
     */
    private static void tag(Gfx g, String t, int x, int y, int w, int h, int argb, float lift) {
        g.push();
        // A lift of 0 skips the z translate.
        if (lift != 0) {
            g.translate(0, 0, lift);
        }
        g.rect(x, y, x + w, y + h, 0xC0000000);
        // Translate before scale, so the text is inset 1px in plate pixels and shrinks about the
        // plate's corner.
        g.translate(x + 1, y + 1, 0);
        g.scale(0.75f, 0.75f, 1f);
        g.text(t, 0, 0, argb, true);
        g.pop();
    }
}
