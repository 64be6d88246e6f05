package net.pelsator.anrro.guided;

import java.util.List;

/**
 * The card's slide state, kept apart from its pixels: the card keeps drawing in its own layout space, and
 * only the pose of that space changes. The slide runs in two halves of {@link #STEP_MS} each.
 */
public final class Dock {
    private float from;
    private long since;
    private boolean docked;
    /** Widest card so far since docking, so the tree has only the one move to make. */
    private int width;
    /** Which side the card sat last. */
    private boolean left;
    /** One tree's geometry, so the item beside it can be placed against the same face the draw used. */
    private float treeX, treeY, treeW, treeH, treeSc;

    /**
     * Called every frame the screen shows. Starts a slide toward the new state from wherever the current
     * one is; a no-op when already heading there.
     */
    public void set(boolean on, long now) {
        if (on == docked) return;
        // Progress is read before `since` and `docked` change. A reversal mid-slide then resumes
        // from where the pose is, not from an end.
        from = progress(now);
        since = now;
        docked = on;
        // Docking resets the held width, so it regrows from the next card rather than a stale
        // widest one.
        if (on) width = 0;
    }

    public float progress(long now) {
        float d = (now - since) / (float) STEP_MS;
        // Progress runs from 0 (undocked) to 2 (docked), counting up when docking and down when
        // undocking. With STEP_MS 210, 105 ms after docking from 0 gives 0.5.
        float p = docked ? from + d : from - d;
        return Math.max(0f, Math.min(2f, p));
    }

    // The slide's first half moves the tree, the second eases the width.
    public static float move(float p) { return ease(Math.min(1f, p)); }

    /**
     * Maps progress 1..2 onto 0..1, so the width only eases once the tree's move is complete.
     */
    public static float resize(float p) { return ease(Math.max(0f, p - 1f)); }

    /** The ease every motion uses: cubic in and out. */
    public static float ease(float t) { return t < .5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f; }

    /** Whether the slide is at rest, undocked. */
    public static boolean keyLine(float p) { return p <= 0f; }

    /**
     * The crumb to show while docked: the first, when its key is null; else -1.
     *
     * @param docked whether the slide has left the panel
     * @param chain  the current step's crumbs
     */
    public static int shownCrumb(boolean docked, java.util.List<? extends StepEngine.Crumb<?>> chain) {
        // Only the first crumb, only while docked, and only when its key is null; an empty or null
        // chain gives -1.
        return docked && chain != null && !chain.isEmpty() && chain.get(0).key == null ? 0 : -1;
    }

    /** Grows to the widest card so far and holds it. */
    public int width(int cardW) { width = Math.max(width, cardW); return width; }

    /** The tree's `[left, scale]` at slide progress `p`, in a new array for the caller to keep. */
    public float[] treePlace(int screenW, int screenH, int treeW, int treeH, float max, float margin, float p) {
        return treePlace(screenW, screenH, treeW, treeH, max, margin, p, new float[2]);
    }

    /** Same, written into `out` (`[left, scale]`) so a frame allocates nothing. */
    public float[] treePlace(int screenW, int screenH, int treeW, int treeH,
                             float max, float margin, float p, float[] out) {
        float m = move(p);
        // The two scales are the tree alone and the tree beside the held card width. The pose
        // interpolates between them, with the move complete by progress 1.
        float s0 = fit(screenW, screenH, treeW, treeH, 0, max, margin);
        float s1 = fit(screenW, screenH, treeW, treeH, width, max, margin);
        float x0 = treeLeft(screenW, treeW, 0, s0, left);
        float x1 = treeLeft(screenW, treeW, width, s1, left);
        out[0] = lerp(x0, x1, m);
        out[1] = lerp(s0, s1, m);
        return out;
    }

    /** Records which side of the screen the card sits on. */
    public void side(float x, float w, float screenW) { left = left(x, w, screenW); }

    /** Which side the card sat on last. */
    public boolean left() { return left; }

    /** Records where the tree was drawn. */
    public void tree(float x, float y, float w, float h, float sc) {
        treeX = x; treeY = y; treeW = w; treeH = h; treeSc = sc;
    }

    /**
     * A zero width means no tree has been recorded yet.
     */
    public boolean hasTree() { return treeW > 0f; }
    public float treeY() { return treeY; }
    public float treeH() { return treeH; }
    public float treeSc() { return treeSc; }

    /** The left edge of a `w`-wide thing placed beside the tree, on the card's side. */
    public float besideX(float w) {
        // On the left side, the thing sits left of the tree, so its own width is taken off too.
        return left ? treeX - GAP - w : treeX + treeW + GAP;
    }

    /**
     * Whether a box sits in the left half of the screen.
     *
     * @param x the card's left edge
     * @param w the card's width
     */
    public static boolean left(float x, float w, float screenW) { return x + w / 2f < screenW / 2f; }

    /**
     * The largest scale, at most `max`, at which a tree of (`treeW`, `treeH`) and a `cardW`-wide card
     * beside it fit within the margins.
     */
    public static float fit(int screenW, int screenH, int treeW, int treeH, int cardW, float max, float margin) {
        // The gap only counts when there is a card beside the tree.
        float gap = cardW > 0 ? GAP : 0f;
        // For example, screen 400x300, margin 10, tree 100x100, card 80: width gives 370/180 ≈
        // 2.06, height gives 2.8, and a max of 2 gives 2.
        return Math.min(max, Math.min((screenW - 2f * margin - gap) / (treeW + cardW),
                (screenH - 2f * margin) / treeH));
    }

    /**
     * Left edges of a tree and its card, centred as a pair, as `[0]` tree, `[1]` card. A new array each
     * call.
     */
    public static float[] xs(int screenW, int treeW, int cardW, float sc, boolean left) {
        float gap = cardW > 0 ? GAP : 0f;
        float x0 = (screenW - (treeW + cardW) * sc - gap) / 2f;
        // On the left side the card comes first and the tree follows it.
        return left ? new float[]{x0 + cardW * sc + gap, x0} : new float[]{x0, x0 + treeW * sc + gap};
    }

    /** The tree's own left edge, with a `cardW`-wide card beside it, centred as a pair. */
    static float treeLeft(int screenW, int treeW, int cardW, float sc, boolean left) {
        float gap = cardW > 0 ? GAP : 0f;
        float x0 = (screenW - (treeW + cardW) * sc - gap) / 2f;
        return left ? x0 + cardW * sc + gap : x0;
    }

    public static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    public static final int GAP = 10;
    public static final long STEP_MS = 210;

    /**
     * How many cells of a `cols`-wide grid to draw in `room` whole rows of height `row`, the last left
     * free for the overflow box's own `+n` cell when not all of them fit.
     */
    public static int cellsShown(int n, int cols, int room, int row) {
        // At least one row is assumed even when `room` is less than `row`. Room 50, row 18, 3
        // columns fit 6; with n 10, 5 are shown and the sixth cell holds `+n`.
        int fit = Math.max(1, room / row) * cols;
        return n <= fit ? n : fit - 1;
    }
}
