package net.pelsator.anrro.tour;

import java.util.Arrays;

/**
 * The animated pointing hand and its smoke particles.
 *
 * The hand is a state machine over time and pose: it glides toward each pose
 * it is given (appearing in place when not yet placed) and leaves a trail of
 * particles from its mouth while it moves fast enough.
 */
public final class Hand
{
  /** the time constant of the glide toward a new pose. */
  static final float GLIDE_MS = 110;

  /** the distance the hand keeps from the aimed rect. */
  static final float GAP = 2f;

  /** how many particles live at once, and for how long each one lives. */
  public static final int PARTICLES = 32;
  public static final long PARTICLE_MS = 500;

  /** the least time between two trail particles. */
  static final long SPAWN_MS = 20;

  /** how fast the hand must move (pixels per ms) to leave a trail. */
  static final float TRAIL_SPEED = 0.06f;

  /** The largest tap offset. */
  public static final float TAP_MAX = 3;

  private boolean placed;
  private long last = Long.MIN_VALUE; // time of the last move
  /**
   * Half of Long.MIN_VALUE keeps now - spawned from overflowing, and it still reads as long ago.
   */
  private long spawned = Long.MIN_VALUE / 2;
  private int spawnedCount;

  /**
   * Until mouth is called, particles start at the hand's point and drift downward (0, 1).
   */
  private float mouthX, mouthY, outX, outY = 1f;

  /** where it is right now, and its angle in degrees. */
  public float x, y, angle;

  /** The particles: position, velocity per ms and birth time each. */
  public final float[] px = new float[PARTICLES], py = new float[PARTICLES];
  public final float[] dx = new float[PARTICLES], dy = new float[PARTICLES];
  public final long[] born = new long[PARTICLES];

  public Hand() { Arrays.fill(born, Long.MIN_VALUE / 2); }

  public boolean placed() { return placed; }

  /** takes it off the screen; the next move appears in place. */
  public void hide() { placed = false; last = Long.MIN_VALUE; }

  /** puts it at a pose without gliding, unless it is already placed. */
  public void appear(float px, float py, float angle)
  {
    if (placed) return;
    placed = true;
    x = px;
    y = py;
    this.angle = angle;
  }

  /**
   * Where the trail particles start relative to the hand, and the direction
   * they drift.
   */
  public void mouth(float mdx, float mdy, float udx, float udy)
  {
    mouthX = mdx;
    mouthY = mdy;
    outX = udx;
    outY = udy;
  }

  /**
   * The hand glides toward screen [tx,ty] with [deg] turned, and leaves trail
   * particles while it moves fast enough. It appears in place instead of
   * gliding when it isn't placed yet.
   */
  public void move(float tx, float ty, float deg, long now)
  {
    if (!placed) appear(tx, ty, deg);
    // dt is capped at 100 ms so a stall does not snap the hand onto its target. The first move
    // after hide has dt 0, so it neither glides nor trails.
    float dt = last == Long.MIN_VALUE ? 0
      : Math.min(100, Math.max(0, now - last));
    last = now;
    // An exponential glide, independent of frame rate. For example, dt 16 ms gives k ≈ 0.135 of
    // the remaining distance.
    float k = 1f - (float) Math.exp(-dt / GLIDE_MS);
    float ox = x, oy = y;
    x += (tx - x) * k;
    y += (ty - y) * k;
    angle += turn(angle, deg) * k; // by the shorter way around: 350° deg is -10°
    float moved = (float) Math.hypot(x - ox, y - oy);
    if (dt > 0 && moved / dt > TRAIL_SPEED && now - spawned >= SPAWN_MS)
      spawn(now);
  }

  /** The shortest turn from one angle to another, in [-180..180]. */
  static float turn(float from, float to)
  {
    // Java's % keeps the dividend's sign, so d lies in (-360, 360) before folding. For example,
    // from 350 to 0 gives -350, which becomes +10.
    float d = (to - from) % 360f;
    if (d > 180f) d -= 360f;
    if (d < -180f) d += 360f;
    return d;
  }

  private void spawn(long now)
  {
    // A ring: a new particle overwrites the oldest slot.
    int i = spawnedCount++ % PARTICLES;

    // a cone: the particle leaves the mouth along the drift direction,
    // spread a little to either side
    float side = (spawnedCount * 7 % 5 - 2) * 0.004f;
    // The speed cycles through 0.020, 0.028 and 0.036 pixels per ms.
    float speed = 0.020f + (spawnedCount % 3) * 0.008f;
    px[i] = x + mouthX;
    py[i] = y + mouthY;
    dx[i] = outX * speed - outY * side;
    dy[i] = outY * speed + outX * side;

    born[i] = now;
    spawned = now;
  }

  /** a ring of particles around where the hand is. */
  public void burst(long now)
  {
    // Twelve particles 30° apart make a full ring. They may replace live trail particles in the
    // ring.
    for (int k = 0; k < 12; k++)
    {
      int i = spawnedCount++ % PARTICLES;
      double a = Math.toRadians(k * 30);
      float speed = 0.030f + (k % 3) * 0.010f;
      px[i] = x;
      py[i] = y;
      dx[i] = (float) Math.cos(a) * speed;
      dy[i] = (float) Math.sin(a) * speed;
      born[i] = now;
    }
    // The trail waits SPAWN_MS after a burst.
    spawned = now;
  }

  /**
   * The tap offset at [now]: a smooth rise and fall, faster and deeper for
   * DO steps than for the others.
   */
  public static float tap(long now, Tour.Kind kind)
  {
    boolean doIt = kind == Tour.Kind.DO;
    long period = doIt ? 800 : 1600;
    float amp = doIt ? TAP_MAX : TAP_MAX / 2;
    // t runs over [0, 1). For a DO step the offset is 0 at 0 ms and TAP_MAX at 400 ms.
    double t = (double) (now % period) / period;
    return (float) (amp * (0.5 - 0.5 * Math.cos(6.283185307179586 * t)));
  }

  /** The number of particles still alive at [now]. */
  public int alive(long now)
  {
    int n = 0;
    for (long b : born) if (now - b < PARTICLE_MS) n++;
    return n;
  }

  /**
   * Where the hand points at a rect: just outside the rect's edge on the way
   * from its center toward the screen center. Out: (x, y, angle in degrees,
   * direction x, direction y).
   */
  public static void aim(float rx, float ry, float rw, float rh,
    float screenW, float screenH, float[] out)
  {
    float cx = rx + rw / 2, cy = ry + rh / 2;
    float ax = screenW / 2 - cx, ay = screenH / 2 - cy;
    float len = (float) Math.hypot(ax, ay);
    // Below 1 pixel the direction is unstable, so a fixed downward one is used.
    if (len < 1) { ax = 0; ay = 1; } // already on center: point down
    else { ax /= len; ay /= len; }

    // the distance from the rect's center to its edge along (ax, ay)
    float hw = rw / 2, hh = rh / 2;
    // The distance to the nearer edge crossing. An axis with a zero component never crosses. For
    // example, a 20x10 rect with direction (1, 0) gives t = 10.
    float t = Math.min(Math.abs(ax) < 0.0001f ? Float.MAX_VALUE : hw / Math.abs(ax),
      Math.abs(ay) < 0.0001f ? Float.MAX_VALUE : hh / Math.abs(ay));
    out[0] = cx + ax * (t + GAP);
    out[1] = cy + ay * (t + GAP);
    // A direction of (0, 1) gives 0°, and (1, 0) gives -90°.
    out[2] = (float) Math.toDegrees(Math.atan2(-ax, ay));
    // the direction from the rect toward the screen center
    out[3] = ax;
    out[4] = ay;
  }
}
