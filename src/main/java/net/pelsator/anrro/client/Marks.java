/*
 * Draws tiny pixel shapes given as lists of {dx, dy} offsets from a top-left corner. draw lays a
 * 3x3 outline block under every pixel and then paints the pixels themselves, so a one-pixel ring
 * stays visible round the shape. check wraps draw in push, translate and pop, so the tick lands at
 * the given spot and depth without changing the caller's transform.
 */
package net.pelsator.anrro.client;

import net.pelsator.anrro.drill.Gfx;

/**
 * Small pixel marks (check, arrow, and the builder's choose and stop marks), each drawn over a
 * one-pixel outline ring.
 */
public final class Marks {
    private Marks() {}

    /** A tick, 5 wide and 4 tall: {dx, dy} pairs. */
    public static final int[][] CHECK = {{4, 0}, {3, 1}, {0, 2}, {2, 2}, {1, 3}};

    /** A right-pointing arrow, 3 wide and 5 tall, so that it fits PanelLayout.ARROW_W with its ring. */
    public static final int[][] ARROW = {{0, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}, {2, 2}, {0, 3}, {1, 3}, {0, 4}};

    private static final int CHECK_GREEN = 0xFF4CE04C, CHECK_OUTLINE = 0xFF0A2A0A;

    /** Paints each pixel of {@code px} in fg, over a ring of outline one pixel round the shape. */
    public static void draw(Gfx g, int[][] px, int x, int y, int fg, int outline) {
        // Each pixel's 3x3 block in outline first; the shape then covers all but the ring.
        for (int[] p : px)
            g.rect(x + p[0] - 1, y + p[1] - 1, x + p[0] + 2, y + p[1] + 2, outline);
        // This second pass must run after the whole outline pass, because painting each pixel
        // inside the first loop would let a later neighbour's 3x3 block cover it; with pixel {4,
        // 0} at x 10, the outline spans x 13 to 15 and the ink x 14 only.
        for (int[] p : px)
            g.rect(x + p[0], y + p[1], x + p[0] + 1, y + p[1] + 1, fg);
    }

    /** The green check with its top-left at x, y, lifted over the item drawn there. */
    public static void check(Gfx g, int x, int y) {
        g.push();
        // z 300 lifts the mark over the items already drawn, as WindowDraw.small does for text.
        g.translate(x, y, 300f);
        draw(g, CHECK, 0, 0, CHECK_GREEN, CHECK_OUTLINE);
        // pop restores the transform pushed above, so the translate and lift do not carry over to
        // later drawing.
        g.pop();
    }
}
