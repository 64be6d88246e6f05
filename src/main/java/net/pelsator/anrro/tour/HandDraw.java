package net.pelsator.anrro.tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.pelsator.anrro.builder.BuilderLook;
import net.pelsator.anrro.builder.WindowDraw;
import net.pelsator.anrro.client.KeyCap;
import net.pelsator.anrro.client.Marks;
import net.pelsator.anrro.client.Sprite;
import net.pelsator.anrro.drill.Gfx;

/**
 * The hand guide: its sprite, its rendering, its pointing at a spot, and the
 * narrating box beside it — a framed dark panel carrying a gold title, the
 * body wrapped to a fixed width with key caps inline where a line names one,
 * a progress strip and a button row.
 */
public final class HandDraw {

    static final int BG = 0xD0000000, EDGE = 0xFFFFAA00, TEXT = 0xFFFFFFFF,
            DIM = 0xFFAAAAAA, TRACK = 0x40FFFFFF;
    static final int PAD = 4, LINE = 11, WRAP = 240, TOP = 24;
    private static Gfx madeFor;

    private HandDraw() { }

    private static final Object[] TEX = new Object[Tour.Pose.values().length];
    private static final int[][] SIZE = new int[Tour.Pose.values().length][];
    private static final int FRAME = 32, FRAME_MS = 100;
    private static final int[][] TIP = new int[Tour.Pose.values().length][];
    private static final int[][] ART = new int[Tour.Pose.values().length][];
    // frame count of each animated strip, read from the texture's height
    private static final int[] FRAMES = new int[Tour.Pose.values().length];

    static final int KEY_H = 14, KEY_LINE = KEY_H + 1;
    private static Gfx capsFor;
    private static final Map<String, Sprite> PICTURES = new HashMap<>();
    private static Tour.Step boxFor;
    private static KeyText textOf;
    private static KeyText.Key enterOf, skipOf;
    private static List<List<KeyText.Part>> lines = new ArrayList<>();
    private static int[] lineH = new int[0];
    private static String title = "";
    private static int nextW, boxW, boxH, spaceW;

    private static final String NEXT = "next", SKIP = "skip tutorial";
    private static final int[] MARK_W = {6, 9, 9};

    // scratch buffers reused every frame
    private static final float[] RECT = new float[4], AIM = new float[5],
            HAND = new float[4], TARGET = new float[4], AT = new float[2];

    static {
        strip(Tour.Pose.POINT, 13, 9, 7, 9, 26, 32);
        strip(Tour.Pose.CLICK, 13, 9, 7, 9, 26, 32);
        strip(Tour.Pose.OK, 15, 12, 9, 12, 24, 32);
        strip(Tour.Pose.WAVE, 13, 9, 7, 9, 26, 32);
    }

    private static void strip(Tour.Pose p, int tipX, int tipY, int x0, int y0, int x1, int y1) {
        TIP[p.ordinal()] = new int[] {tipX, tipY};
        ART[p.ordinal()] = new int[] {x0, y0, x1, y1};
    }

    private static boolean animated(Tour.Pose p) {
        return TIP[p.ordinal()] != null;
    }

    private static boolean moves(Tour.Pose p) {
        return FRAMES[p.ordinal()] > 1;
    }

    private static boolean aims(Tour.Pose p) {
        return p == Tour.Pose.POINT || p == Tour.Pose.CLICK;
    }

    /** What the reach and tap are judged by: the art the frame actually holds. */
    private static int[] art(Tour.Pose p, int[] size) {
        return animated(p) ? ART[p.ordinal()] : new int[] {0, 0, size[0], size[1]};
    }

    private static void textures(Gfx g) {
        if (madeFor == g) return;
        madeFor = g;
        for (Tour.Pose p : Tour.Pose.values()) {
            TEX[p.ordinal()] = g.texture("anrro",
                    "textures/gui/hand-" + p.name().toLowerCase(Locale.ROOT).replace('_', '-')
                            + (animated(p) ? "-anim.png" : ".png"));
            // Sizes belong to the old Gfx's textures, so they are re-read lazily through size().
            SIZE[p.ordinal()] = null;
        }
    }

    private static void pictures(Gfx g) {
        if (capsFor == g) return;
        capsFor = g;
        PICTURES.clear();
        String[][] names = {{"UP", "key-up"}, {"DOWN", "key-down"}, {"LEFT", "key-left"}, {"RIGHT", "key-right"},
                {"ENTER", "key-enter"}, {"BACK", "key-back"}};
        for (String[] n : names) PICTURES.put(n[0], new Sprite(g, n[1], KEY_H));
    }

    /** A key's sprite, or null so a bare glyph draws. */
    private static Sprite picture(KeyText.Key k) {
        if (!k.picture) return null;
        Sprite p = PICTURES.get(k.name);
        // A zero-width sprite counts as absent, so a glyph cap draws in its place.
        return p != null && p.width() > 0 ? p : null;
    }

    /** A cap's width as drawn, so fitting measures exactly what does. */
    static int capW(Gfx g, KeyText.Key k) {
        Sprite p = picture(k);
        if (p != null) return p.width();
        // a wide name keeps its full width; a narrow one is centred at KEY_H,
        // so it stays at least that wide
        return Math.max(KEY_H, KeyCap.width(g, k.label, KEY_H));
    }

    private static void cap(Gfx g, KeyText.Key k, int x, int y) {
        Sprite p = picture(k);
        if (p != null && p.draw(x, y, p.width(), p.height())) return;
        // Narrow glyphs centre in the KEY_H box; wide ones draw at natural
        // width. The floor matches capW so the draw box is the box measure() packed against.
        int w = KeyCap.width(g, k.label, KEY_H);
        // This centres the glyph in a KEY_H box when it is narrower than KEY_H: a 10-wide glyph
        // starts 2 in.
        KeyCap.draw(g, k.label, w >= KEY_H ? x : x + (KEY_H - w) / 2, y, KEY_H);
    }

    /** A part's width as drawn. */
    private static int partW(Gfx g, KeyText.Part p) {
        if (p.mark != null) return MARK_W[p.mark.ordinal()];
        return p.key != null ? capW(g, p.key) : g.textWidth(p.text);
    }

    private static void mark(Gfx g, KeyText.Mark m, int x, int y) {
        switch (m) {
            case MARK -> Marks.draw(g, BuilderLook.CHOOSE_PX, x + 2, y, 0xFFFFAA00, 0xFF101010);
            case STOP -> Marks.draw(g, BuilderLook.STOP_PX, x + 2, y, 0xFFE04C4C, 0xFF140606);
            default -> WindowDraw.check(g, x + 1, y + 1, BuilderLook.check());
        }
    }

    /** Unwrapped width of a word's parts. */
    private static int wordW(Gfx g, List<KeyText.Part> w) {
        int n = 0;
        for (KeyText.Part p : w) n += partW(g, p);
        return n;
    }

    /**
     * Cached by reference on step, text, both keys and the Gfx. A new KeyText with the same words
     * still re-wraps, but words changed inside the same instance are not re-measured.
     */
    private static void measure(Gfx g, Tour.Step s, KeyText text, KeyText.Key enter, KeyText.Key skip) {
        if (s == boxFor && text == textOf && enter == enterOf && skip == skipOf
                && capsFor == g) return;
        pictures(g);
        boxFor = s;
        textOf = text;
        enterOf = enter;
        skipOf = skip;
        title = s.title();
        spaceW = g.textWidth(" ");
        // key-only words are glued to the word after them, then the glued
        // units are wrapped and flattened back into words per line
        List<List<List<KeyText.Part>>> wrapped = new ArrayList<>();
        for (List<List<List<KeyText.Part>>> line : wrap(u -> unitW(g, u), spaceW,
                glue(text.words, HandDraw::keysOnly), WRAP)) {
            List<List<KeyText.Part>> words = new ArrayList<>();
            for (List<List<KeyText.Part>> u : line) words.addAll(u);
            wrapped.add(words);
        }
        lines = new ArrayList<>();
        lineH = new int[wrapped.size()];
        int lineW = 0;
        for (int i = 0; i < wrapped.size(); i++) {
            // a null part stands for the gap between two words
            List<KeyText.Part> line = new ArrayList<>();
            int w = 0;
            boolean key = false;
            for (List<KeyText.Part> word : wrapped.get(i)) {
                if (!line.isEmpty()) { line.add(null); w += spaceW; }
                for (KeyText.Part p : word) key |= p.key != null;
                line.addAll(word);
                w += wordW(g, word);
            }
            lines.add(line);
            // a key line taller: its caps are 14 and the glyphs ride 3 lower
            lineH[i] = key ? KEY_LINE : LINE;
            lineW = Math.max(lineW, w);
        }
        // The +3 and the PAD * 2 match box(): the word "next" draws 3 past its cap, and kx
        // advances by nextW, so skip starts 2 * PAD after "next".
        nextW = s.kind == Tour.Kind.READ
                ? capW(g, enter) + 3 + g.textWidth(NEXT) + PAD * 2 : 0;
        int skipW = capW(g, skip) + 3 + g.textWidth(SKIP);
        // the button row counts too, so a short body can't make the box
        // narrower than its buttons
        boxW = Math.max(Math.max(lineW, g.textWidth(title)), nextW + skipW) + PAD * 2;
        // Here PAD is the top pad: box() starts the first body line at y + PAD + LINE, which is y +
        // 15. Two plain lines and one key line give 15 + 11 + 11 + 15 = 52, and then 52 + 1 + 14 +
        // 4 = 71.
        int h = LINE + PAD; // title + gap
        for (int lh : lineH) h += lh;
        boxH = h + 1 + KEY_H + PAD; // rule + the button row + bottom pad
    }

    private static boolean keysOnly(List<KeyText.Part> w) {
        for (KeyText.Part p : w)
            if (p.key == null && p.mark == null) return false;
        // An empty word is not key-only; it ends a glued unit instead of joining the next one.
        return !w.isEmpty();
    }

    private static int unitW(Gfx g, List<List<KeyText.Part>> u) {
        // A unit is never empty, because glue adds the word before it closes a unit.
        int n = (u.size() - 1) * spaceW;
        for (List<KeyText.Part> w : u) n += wordW(g, w);
        return n;
    }

    /** Consecutive words that must not be split across lines. */
    static <W> List<List<W>> glue(List<W> words, Predicate<W> keysOnly) {
        List<List<W>> out = new ArrayList<>();
        List<W> cur = new ArrayList<>();
        for (W w : words) {
            cur.add(w);
            // Key-only words gather until a word with text closes the unit. [KEY][to][go] becomes
            // [[KEY, to], [go]]. Trailing key-only words form a last unit of their own. An empty
            // word counts as text and closes a unit.
            if (!keysOnly.test(w)) { out.add(cur); cur = new ArrayList<>(); }
        }
        if (!cur.isEmpty()) out.add(cur);
        return out;
    }

    /** Packs units into lines at most {@code max} wide — a unit alone on a
     * line stands, however wide. */
    static <W> List<List<W>> wrap(ToIntFunction<W> width, int space,
            List<W> words, int max) {
        List<List<W>> out = new ArrayList<>();
        List<W> cur = new ArrayList<>();
        int curW = 0;
        for (W w : words) {
            int ww = width.applyAsInt(w);
            // The check is skipped for the first unit of a line, so a unit wider than max still
            // gets a line to itself. With max 240, space 4 and widths 100, 100, 50: 100 + 4 + 100
            // = 204 fits, but 204 + 4 + 50 = 258 breaks before the 50.
            if (!cur.isEmpty() && curW + space + ww > max) {
                out.add(cur);
                cur = new ArrayList<>();
                curW = 0;
            }
            curW += (cur.isEmpty() ? 0 : space) + ww;
            cur.add(w);
        }
        // Empty input still yields one empty line, so the box always keeps room for at least one
        // body line.
        if (!cur.isEmpty() || out.isEmpty()) out.add(cur);
        return out;
    }

    /**
     * The script director: the hand flies to the current step's spot and
     * hangs its legend in a box beside it; a step with no reachable spot
     * shows its box at the top centre of the screen and the hand aims at it.
     */
    public static void draw(Gfx g, Tour tour, Hand hand, KeyText text, boolean hideBox,
                            KeyText.Key enter, KeyText.Key skip, int screenW, int screenH) {
        if (!tour.running()) { hand.hide(); return; }
        long now = g.millis();
        textures(g);
        Tour.Step s = tour.step();
        measure(g, s, text, enter, skip);
        // a redirect beats the step's own spot; BOX means no spot to point at
        Tour.Spot spot = TourSpots.wanted != null ? TourSpots.wanted : s.spot;
        boolean target = spot != Tour.Spot.BOX && TourSpots.get(spot, now, RECT);
        float bx = 0, by = 0;
        if (!target) {
            bx = (screenW - boxW) / 2.0f;
            by = TOP;
            Hand.aim(bx, by, boxW, boxH, screenW, screenH, AIM);
        } else {
            Hand.aim(RECT[0], RECT[1], RECT[2], RECT[3], screenW, screenH, AIM);
        }
        // the first appearance starts at the viewer when there is one,
        // otherwise a little way back from the aim point
        if (!hand.placed()) {
            if (TourSpots.viewer(now, RECT)) hand.appear(RECT[0] + RECT[2] / 2.0f,
                    RECT[1] + RECT[3] / 2.0f, AIM[2]);
            else hand.appear(AIM[0] + AIM[3] * 40.0f, AIM[1] + AIM[4] * 40.0f, AIM[2]);
        }
        int[] size = size(g, s.pose);
        mouth(s.pose, hand, size[0], size[1]);
        hand.move(AIM[0], AIM[1], AIM[2], now);
        if (target && size[0] > 0) {
            // place the box clear of both the hand and the spot
            bounds(s.pose, hand, size[0], size[1], HAND);
            TARGET[0] = RECT[0];
            TARGET[1] = RECT[1];
            TARGET[2] = RECT[0] + RECT[2];
            TARGET[3] = RECT[1] + RECT[3];
            double rad = Math.toRadians(hand.angle);
            // (-sin, cos) is the heading as a unit vector, the same direction mouth() and bounds()
            // push the art along.
            BoxPlace.place(HAND, TARGET, (float) -Math.sin(rad), (float) Math.cos(rad),
                    boxW, boxH, screenW, screenH, AT);
            bx = AT[0];
            by = AT[1];
        }
        g.push();
        // Raised 500 along z so the box, particles and hand draw over what is already there.
        g.translate(0, 0, 500);
        // the box may only be hidden while the hand points at a spot
        if (!hideBox || !target) box(g, s, Math.round(bx), Math.round(by), enter, skip, tour.progress());
        particles(g, hand, now);
        drawHand(g, s.pose, s.kind, hand, now);
        g.pop();
    }

    /**
     * The free chase: the hand flies to the wanted spot, with an optional
     * legend in a balloon beside it. No narration box, no progress strip.
     * The hand hides when there is no spot it can reach.
     */
    public static void point(Gfx g, Hand hand, Tour.Pose pose, boolean burst, String say,
                             int screenW, int screenH) {
        long now = g.millis();
        textures(g);
        Tour.Spot spot = TourSpots.wanted;
        if (spot == null || !TourSpots.get(spot, now, RECT)) { hand.hide(); return; }
        Hand.aim(RECT[0], RECT[1], RECT[2], RECT[3], screenW, screenH, AIM);
        if (!hand.placed()) hand.appear(AIM[0] + AIM[3] * 40.0f, AIM[1] + AIM[4] * 40.0f, AIM[2]);
        int[] size = size(g, pose);
        mouth(pose, hand, size[0], size[1]);
        hand.move(AIM[0], AIM[1], AIM[2], now);
        if (burst) hand.burst(now);
        g.push();
        g.translate(0, 0, 500);
        if (spot == Tour.Spot.ROW) lit(g, RECT, now);
        if (say != null && size[0] > 0) {
            // The width is re-measured only when the text or the Gfx changes.
            if (!say.equals(sayOf) || sayFor != g) {
                sayOf = say;
                sayFor = g;
                sayW = g.textWidth(say);
            }
            // 17 is the balloon height: PAD above and below one line of text.
            int bw = sayW + PAD * 2, bh = 17;
            bounds(pose, hand, size[0], size[1], HAND);
            // TARGET holds the spot as x0, y0, x1, y1 corners, while RECT holds x, y, width and
            // height.
            TARGET[0] = RECT[0];
            TARGET[1] = RECT[1];
            TARGET[2] = RECT[0] + RECT[2];
            TARGET[3] = RECT[1] + RECT[3];
            double rad = Math.toRadians(hand.angle);
            BoxPlace.place(HAND, TARGET, (float) -Math.sin(rad), (float) Math.cos(rad),
                    bw, bh, screenW, screenH, AT);
            balloon(g, say, Math.round(AT[0]), Math.round(AT[1]), bw, bh);
        }
        particles(g, hand, now);
        drawHand(g, pose, Tour.Kind.READ, hand, now);
        g.pop();
    }

    /** Period of the row highlight's pulse. */
    static final long LIT_MS = 1000L;

    /** A faint amber fill over the named row with a pulsing amber border,
     * one pulse per LIT_MS. */
    private static void lit(Gfx g, float[] r, long now) {
        int x0 = Math.round(r[0]), y0 = Math.round(r[1]);
        int x1 = Math.round(r[0] + r[2]), y1 = Math.round(r[1] + r[3]);
        double t = (now % LIT_MS) / (double) LIT_MS;
        // Alpha runs from 0xFF at the start of each period down to 0x80 halfway, then back up.
        int alpha = 0x80 + (int) (0x7F * (0.5 + 0.5 * Math.cos(2 * Math.PI * t)));
        int amber = 0xFFAA00;
        g.rect(x0, y0, x1, y1, 0x30000000 | amber);
        g.rect(x0, y0, x1, y0 + 1, alpha << 24 | amber);
        g.rect(x0, y1 - 1, x1, y1, alpha << 24 | amber);
        // The side edges are inset by one pixel top and bottom, so the corners are not blended
        // twice.
        g.rect(x0, y0 + 1, x0 + 1, y1 - 1, alpha << 24 | amber);
        g.rect(x1 - 1, y0 + 1, x1, y1 - 1, alpha << 24 | amber);
    }

    /** A one-line legend in a framed balloon. */
    private static void balloon(Gfx g, String say, int x, int y, int w, int h) {
        g.rect(x, y, x + w, y + h, BG);
        g.rect(x, y, x + w, y + 1, EDGE);
        g.rect(x, y + h - 1, x + w, y + h, EDGE);
        g.rect(x, y, x + 1, y + h, EDGE);
        g.rect(x + w - 1, y, x + w, y + h, EDGE);
        g.text(say, x + PAD, y + PAD, TEXT, true);
    }

    private static String sayOf;
    private static Gfx sayFor;
    private static int sayW;

    private static int[] size(Gfx g, Tour.Pose pose) {
        int p = pose.ordinal();
        if (SIZE[p] == null) {
            SIZE[p] = g.imageSize(TEX[p]);
            // A missing image sizes to 0 x 0. Callers test width > 0, and drawHand returns before
            // FRAMES, which may still be 0, is used as a modulus.
            if (SIZE[p] == null) SIZE[p] = new int[] {0, 0};
            else if (animated(pose)) {
                // The strip is stacked vertically in 32-pixel frames: 256 tall gives 8 frames, and
                // anything under 32 gives 1. The stored size then becomes one frame.
                FRAMES[p] = Math.max(1, SIZE[p][1] / FRAME);
                SIZE[p] = new int[] {FRAME, FRAME};
            }
        }
        return SIZE[p];
    }

    /**
     * Where a gesture's art sits relative to its grip: pushed out by its own
     * half-diagonal so nothing draws inside the grip, plus one.
     */
    private static float gestureReach(int w, int ht) {
        // A 32 x 32 art gives hypot 45.25 / 2 + 1 = 23.6, so the art's centre sits 23.6 out along
        // the heading.
        return (float) Math.hypot(w, ht) / 2 + 1;
    }

    /**
     * Sets the hand's mouth: where the pose's art sits in hand-local
     * coordinates, rotated to the current heading. A pointer measures from
     * its tip; anything else from its art's centre, out at its heading.
     */
    private static void mouth(Tour.Pose pose, Hand h, int w, int ht) {
        double rad = Math.toRadians(h.angle);
        float c = (float) Math.cos(rad), sn = (float) Math.sin(rad);
        if (aims(pose)) {
            int[] art = ART[pose.ordinal()], tip = TIP[pose.ordinal()];
            // The offset from the tip to the bottom centre of the art. For POINT: (7 + 26) / 2 -
            // 13 = 3.5 across and 32 - 9 = 23 down, rotated by the heading.
            float lx = (art[0] + art[2]) / 2.0f - tip[0];
            float ly = art[3] - tip[1];
            h.mouth(lx * c - ly * sn, lx * sn + ly * c, -sn, c);
        } else {
            int[] art = art(pose, new int[] {w, ht});
            float r = gestureReach(art[2] - art[0], art[3] - art[1]);
            h.mouth(-sn * r, c * r + (art[3] - art[1]) / 2.0f, 0, 1);
        }
    }

    /** The drawn rect for an outline, same placement rule as the render. */
    private static void bounds(Tour.Pose pose, Hand h, int w, int ht, float[] out) {
        if (aims(pose)) {
            int[] tip = TIP[pose.ordinal()];
            BoxPlace.turned(h.x, h.y, h.angle, tip[0], tip[1],
                    ART[pose.ordinal()], moves(pose) ? 0.0f : Hand.TAP_MAX, out);
            return;
        }
        int[] art = art(pose, new int[] {w, ht});
        int aw = art[2] - art[0], ah = art[3] - art[1];
        double rad = Math.toRadians(h.angle);
        float r = gestureReach(aw, ah);
        float cx = h.x + (float) -Math.sin(rad) * r;
        float cy = h.y + (float) Math.cos(rad) * r;
        float tap = moves(pose) ? 0.0f : Hand.TAP_MAX;
        out[0] = cx - aw / 2.0f; out[1] = cy - ah / 2.0f - tap;
        out[2] = cx + aw / 2.0f; out[3] = cy + ah / 2.0f;
    }

    private static void box(Gfx g, Tour.Step s, int x, int y, KeyText.Key enter,
                            KeyText.Key skip, float progress) {
        g.rect(x, y, x + boxW, y + boxH, BG);
        g.rect(x, y, x + boxW, y + 1, EDGE);
        g.rect(x, y + boxH - 1, x + boxW, y + boxH, EDGE);
        g.rect(x, y, x + 1, y + boxH, EDGE);
        g.rect(x + boxW - 1, y, x + 1 + boxW - 1, y + boxH, EDGE);
        // the progress strip along the top edge; a negative progress hides it
        if (progress >= 0) {
            g.rect(x + 1, y + 1, x + boxW - 1, y + 3, TRACK);
            // A box 200 wide at progress 0.5 fills 99 of the 198 inner pixels.
            g.rect(x + 1, y + 1, x + 1 + Math.round((boxW - 2) * progress), y + 3, EDGE);
        }
        g.text(title, x + PAD, y + PAD, EDGE, true);
        int ly = y + PAD + LINE;
        for (int i = 0; i < lines.size(); i++) {
            boolean keys = lineH[i] == KEY_LINE;
            int lx = x + PAD;
            for (KeyText.Part p : lines.get(i)) {
                // A null part is the gap between two words that measure() inserted.
                if (p == null) { lx += spaceW; continue; }
                if (p.key != null) {
                    cap(g, p.key, lx, ly);
                    lx += capW(g, p.key);
                } else if (p.mark != null) {
                    // On a key line, marks and text drop 3 pixels to sit level with the 14-high
                    // caps.
                    mark(g, p.mark, lx, keys ? ly + 3 : ly);
                    lx += partW(g, p);
                } else {
                    g.text(p.text, lx, keys ? ly + 3 : ly, TEXT, true);
                    lx += g.textWidth(p.text);
                }
            }
            ly += lineH[i];
        }
        // the button row: "next" only on reading steps, then "skip tutorial"
        int ky = ly + 1, kx = x + PAD;
        if (s.kind == Tour.Kind.READ) {
            cap(g, enter, kx, ky);
            // The 3-pixel gap and the 3-pixel drop must stay in step with the +3 in measure()'s
            // nextW and skipW.
            g.text(NEXT, kx + capW(g, enter) + 3, ky + 3, TEXT, true);
            kx += nextW;
        }
        cap(g, skip, kx, ky);
        g.text(SKIP, kx + capW(g, skip) + 3, ky + 3, DIM, true);
    }

    /** Particles fly out from where they were born and fade over 500 ms. */
    private static void particles(Gfx g, Hand h, long now) {
        for (int i = 0; i < Hand.PARTICLES; i++) {
            long age = now - h.born[i];
            // A negative age means the particle was born after now; 500 ms or older means it has
            // fully faded.
            if (age < 0 || age >= Hand.PARTICLE_MS) continue;
            float t = age / (float) Hand.PARTICLE_MS;
            int alpha = (int) (255 * (1.0f - t));
            int col = (alpha << 24) | (i % 3 == 0 ? 0xFFE066 : 0xFFFFFF);
            int x = Math.round(h.px[i] + h.dx[i] * age);
            int y = Math.round(h.py[i] + h.dy[i] * age);
            // Particles are 3 x 3 for the first half of their life and 1 x 1 after. Every third
            // one is gold.
            int r = t < 0.5f ? 1 : 0;
            g.rect(x - r, y - r, x + 1 + r, y + 1 + r, col);
        }
    }

    private static void drawHand(Gfx g, Tour.Pose pose, Tour.Kind kind, Hand h, long now) {
        int p = pose.ordinal();
        int[] size = size(g, pose);
        int w = size[0];
        int ht = size[1];
        if (w == 0) return;
        boolean anim = animated(pose);
        // Animated strips carry their own motion, so only a still pose bobs with the tap.
        float tap = moves(pose) ? 0 : Hand.tap(now, kind);
        g.color(1, 1, 1, 1);
        g.enableBlend();
        g.enableAlpha();
        g.bind(TEX[p]);
        g.push();
        g.translate(h.x, h.y, 0);
        if (aims(pose)) {
            g.rotate(h.angle);
            g.translate(-TIP[p][0], -TIP[p][1] + tap, 0);
        } else {
            // centre the art on the grip, then swing it out along the heading
            // by the same reach that placed the mouth
            int[] art = art(pose, size);
            double rad = Math.toRadians(h.angle);
            float r = gestureReach(art[2] - art[0], art[3] - art[1]);
            // This uses the same (-sin, cos) heading vector and reach as mouth() and bounds(), so
            // the outline matches what draws.
            g.translate(-(float) Math.sin(rad) * r - (art[0] + art[2]) / 2.0f,
                        (float) Math.cos(rad) * r - (art[1] + art[3]) / 2.0f - tap, 0);
        }
        if (anim) {
            // Frames advance every 100 ms and loop: 8 frames cycle every 800 ms.
            int frame = (int) ((now / FRAME_MS) % FRAMES[p]);
            g.blit(0, 0, 0, frame * (float) FRAME, FRAME, FRAME, FRAME, FRAME,
                    FRAME, FRAME * (float) FRAMES[p]);
        } else {
            g.blit(0, 0, 0, 0, w, ht, w, ht, w, ht);
        }
        g.pop();
    }
}
