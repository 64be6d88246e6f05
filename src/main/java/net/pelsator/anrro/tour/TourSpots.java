package net.pelsator.anrro.tour;

import java.util.Arrays;
import java.util.List;

/** Where the screens last drew the pointable things, and what the tutorial
 *  wants pointed at. A record is stamped, and {@link #get} goes silent once it
 *  is older than {@link #FRESH_MS}. */
public final class TourSpots {
    private TourSpots() {}
    /** How long a record stays readable after it was written, ms. */
    static final long FRESH_MS = 150;

    /**
     * One rectangle per spot, indexed by ordinal, as x, y, w, h.
     */
    private static final float[][] RECT = new float[Tour.Spot.values().length][4];
    /** When each record was last written. */
    private static final long[] AT = new long[Tour.Spot.values().length];
    static { clear(); }
    public static void put(Tour.Spot s, float x, float y, float w, float h, long now) {
        float[] r = RECT[s.ordinal()];
        r[0] = x; r[1] = y; r[2] = w; r[3] = h;
        // The stamp is what makes the record readable; get compares it against FRESH_MS.
        AT[s.ordinal()] = now;
    }
    /** Whether the tutorial currently wants this spot pointed at. */
    public static boolean wants(Tour.Spot s) { return wanted == s; }
    /** The tree node the tutorial points at, or null. */
    public static volatile Object treeNode;
    /** The row of tree choices the tutorial points at, or null. */
    public static volatile List<?>    treeRow;
    public static volatile Tour.Spot    wanted;

    /** That spot's rectangle, only if it was drawn within {@link #FRESH_MS}. */
    public static boolean get(Tour.Spot s, long now, float[] out) {
        // A spot not drawn in the last FRESH_MS reads as absent, so a screen that stops drawing
        // stops being pointed at.
        if (now - AT[s.ordinal()] > FRESH_MS) return false;
        System.arraycopy(RECT[s.ordinal()], 0, out, 0, 4);
        return true;
    }

    static void clear() {
        // The value is -2^62 rather than Long.MIN_VALUE, so now minus the stamp stays positive and
        // does not overflow, and a record never written reads as stale.
        Arrays.fill(AT, -4611686018427387904L);
        VIEWER_AT = -4611686018427387904L;
    }

    private static final float[] VIEWER = new float[4];
    private static long VIEWER_AT = -4611686018427387904L;
    /** Records where the open viewer was drawn. */
    public static void viewer(float x, float y, float w, float h, long now) {
        VIEWER[0] = x; VIEWER[1] = y; VIEWER[2] = w; VIEWER[3] = h; VIEWER_AT = now;
    }
    /** Where the open viewer was drawn, or false once it has not been for
     *  {@link #FRESH_MS}. */
    public static boolean viewer(long now, float[] out) {
        if (now - VIEWER_AT > FRESH_MS) return false;
        System.arraycopy(VIEWER, 0, out, 0, 4);
        return true;
    }
}
