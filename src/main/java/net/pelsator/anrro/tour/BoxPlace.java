package net.pelsator.anrro.tour;

/**
 * Where the tour's text boxes go, so they stay readable.
 *
 * A box is placed next to the hand picture, kept inside the screen, and moved
 * off the hand and off an optional other box where possible.
 *
 * It is pure geometry: given the hand's rotated footprint and the area to
 * avoid, it returns the box position.
 */
public final class BoxPlace
{
  /** the gap a box keeps from the hand and from the other box. */
  static final float GAP = 3f;
  /** the gap a box keeps from the screen edge. */
  static final float EDGE = 2f;

  private BoxPlace() {}

  /**
   * The hand picture's bounding box on screen: the art rect relative to the
   * tip point, with the lower corners pushed down by [tap], rotated by [deg]
   * about the tip and placed at (hx, hy). Out: (minX, minY, maxX, maxY).
   */
  public static void turned(float hx, float hy, float deg,
    float tipX, float tipY, int[] art, float tap, float[] out)
  {
    double rad = Math.toRadians(deg);
    float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
    // -Float.MAX_VALUE, not Float.MIN_VALUE, because Float.MIN_VALUE is the smallest positive
    // float.
    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    for (int i = 0; i < 4; i++)
    {
      // the art corner relative to the tip, then rotated and moved to the hand
      float lx = ((i & 1) == 0 ? art[0] : art[2]) - tipX;
      // The tap is added before rotating, so the footprint also covers the hand at the low point
      // of its tap.
      float ly = ((i & 2) == 0 ? art[1] : art[3]) - tipY + ((i & 2) == 0 ? 0 : tap); // only the lower corners take the tap
      // This rotates about the tip. With screen y pointing down, a positive deg turns clockwise on
      // screen.
      float x = hx + lx * c - ly * s, y = hy + lx * s + ly * c;
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x);
      maxY = Math.max(maxY, y);
    }
    out[0] = minX;
    out[1] = minY;
    out[2] = maxX;
    out[3] = maxY;
  }

  /**
   * Places a box of (bw x bh) just outside the hand's footprint, first on the
   * side the direction (ax, ay) points to, then on the two sides across it,
   * then on the opposite side. On each side it tries the spot level with the
   * hand, then the spots just past either end of [target]. Clamped to the
   * screen; the first spot that touches neither the hand nor [target] wins.
   * Out: (x, y).
   */
  public static void place(float[] hand, float[] target,
    float ax, float ay, float bw, float bh, float screenW, float screenH,
    float[] out)
  {
    float hx = (hand[0] + hand[2]) / 2, hy = (hand[1] + hand[3]) / 2;
    // A tie, including (0, 0), picks a horizontal side: RIGHT or LEFT.
    int first = Math.abs(ax) >= Math.abs(ay)
      ? (ax >= 0 ? RIGHT : LEFT) : (ay >= 0 ? BELOW : ABOVE);
    // For example ax=1, ay=-0.2 gives RIGHT, ABOVE, BELOW, LEFT.
    int[] order = first == RIGHT || first == LEFT
      ? new int[] {first, ay >= 0 ? BELOW : ABOVE, ay >= 0 ? ABOVE : BELOW, first == RIGHT ? LEFT : RIGHT}
      : new int[] {first, ax >= 0 ? RIGHT : LEFT, ax >= 0 ? LEFT : RIGHT, first == BELOW ? ABOVE : BELOW};

    float fx = 0, fy = 0;
    boolean have = false;
    for (int side : order)
    {
      // slide along the side: level with the hand, then past either end of
      // the target
      boolean horizontalSide = side == RIGHT || side == LEFT;
      // Centers the box on the hand along the side. The slides below are then just past the
      // target's far end, or just before its near end, each GAP away.
      float base = horizontalSide ? hy - bh / 2 : hx - bw / 2;
      float[] slides = new float[] {
        base,
        target == null ? base : (horizontalSide ? target[3] : target[2]) + GAP,
        target == null ? base : (horizontalSide ? target[1] - bh : target[0] - bw) - GAP
      };
      for (float s : slides)
      {
        float x, y;
        switch (side)
        {
          case RIGHT: x = hand[2] + GAP; y = s; break;
          case LEFT:  x = hand[0] - GAP - bw; y = s; break;
          case BELOW: x = s; y = hand[3] + GAP; break;
          default:    x = s; y = hand[1] - GAP - bh; break;
        }
        // Clamping can push the box back over the hand or the target, so the hit tests run on the
        // clamped spot. A screen smaller than the box pins it to EDGE.
        x = clamp(x, EDGE, screenW - bw - EDGE);
        y = clamp(y, EDGE, screenH - bh - EDGE);
        // The first clamped spot is kept as the fallback for when every spot is blocked.
        if (!have) { have = true; fx = x; fy = y; }
        if (hits(x, y, bw, bh, hand)) continue;
        if (target != null && hits(x, y, bw, bh, target)) continue;
        out[0] = x; out[1] = y; return;
      }
    }
    out[0] = fx; out[1] = fy; // every spot blocked: the first one anyway
  }

  /** Whether the box overlaps rect [r] grown by GAP (less half a pixel). */
  static boolean hits(float x, float y, float bw, float bh, float[] r)
  {
    // The half pixel of slack lets a box placed exactly GAP away, as place does, not count as a
    // hit. For example, RIGHT puts x at hand[2] + GAP, which is not below hand[2] + GAP - 0.5.
    return x < r[2] + GAP - 0.5f && x + bw > r[0] - GAP + 0.5f
      && y < r[3] + GAP - 0.5f && y + bh > r[1] - GAP + 0.5f;
  }

  private static final int RIGHT = 0, LEFT = 1, BELOW = 2, ABOVE = 3;

  private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
}
