package net.pelsator.anrro.client;

import java.util.Arrays;

import net.pelsator.anrro.drill.Gfx;

/**
 * Coalesces solid rectangles into one draw call.
 *
 * <p>Rects carry their own ARGB colour and are handed to {@link Gfx#rects} in
 * one go on {@link #flush}.
 */
public final class RectBatch {

    /** x0,y0,x1,y1,argb. */
    private int[] r = new int[80 * 16];
    /**
     * Counts rects, not ints; each rect takes 5 slots in r.
     */
    private int n;

    public void add(int x0, int y0, int x1, int y1, int argb) {
        // Doubles when full; the initial array holds 256 rects.
        if (n * 5 == r.length) r = Arrays.copyOf(r, r.length * 2);
        int i = n++ * 5;
        // Corners are normalised, so the order of the arguments does not matter.
        r[i] = Math.min(x0, x1);
        r[i + 1] = Math.min(y0, y1);
        r[i + 2] = Math.max(x0, x1);
        r[i + 3] = Math.max(y0, y1);
        r[i + 4] = argb;
    }

    public void flush(Gfx g) {
        if (n == 0) return;
        g.rects(r, n);
        // Only the count is reset; the array is kept and overwritten by later adds.
        n = 0;
    }
}
