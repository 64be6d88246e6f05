package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Splitting a need over slots in index order, each slot giving at most what it holds; a need beyond
 * their total is only partly covered.
 */
public final class TakeSplit {

  private TakeSplit() {}

  /** The share of {@code need} each count gives, in order, capped by each count. */
  public static long[] split(long[] counts, long need) {
    long[] out = new long[counts.length];
    long left = need;
    // Stops once the need is met; later slots stay 0, and a need of 0 or less gives all zeros.
    for (int i = 0; i < counts.length && left > 0; i++) {
      out[i] = Math.min(counts[i], left);
      left -= out[i];
    }
    return out;
  }

  /** Whether a slot's keys cover the needed key, the key itself or any alternate of it. */
  public static boolean matches(List<Object> keys, Object need, Set<Object> alternates) {
    // need must not be null; it is compared with equals against each slot key.
    for (Object k : keys) if (need.equals(k) || (alternates != null && alternates.contains(k))) return true;
    return false;
  }

  /** One frame, {@code x, y} its top-left, {@code w, h} its extent, {@code gold} its tone. */
  public static final class Frame {
    public final int x, y, w, h;
    public final boolean gold;
    Frame(int x, int y, int w, int h, boolean gold) { this.x = x; this.y = y; this.w = w; this.h = h; this.gold = gold; }
  }

  /** The dark halo and gold ring frames around {@code slots}, x/y slot top-left coordinates. */
  public static List<Frame> frames(List<int[]> slots) {
    List<Frame> out = new ArrayList<>();
    // Halos come first so gold rings follow them in list order. For example, a slot at (10,10)
    // gives a halo at (8,8,20,20) and a ring at (9,9,18,18).
    for (int[] s : slots) out.add(new Frame(s[0] - 2, s[1] - 2, 20, 20, false));
    for (int[] s : slots) out.add(new Frame(s[0] - 1, s[1] - 1, 18, 18, true));
    return out;
  }
}
