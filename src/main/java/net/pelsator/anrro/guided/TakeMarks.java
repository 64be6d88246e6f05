/*
 * Works out which inventory slots a Take step draws from and how many from each. The main `of`
 * overload handles each wanted line in turn: it matches slots against the line's key and accept
 * set, then splits the need across those slots with `TakeSplit.split`. If the line is still short,
 * it tops up in whole units from the other variant kinds. Per-slot totals add up across all lines.
 * Each slot that gives something gets a frame position and a "×n" label. The other overloads only
 * adapt their arguments to that one.
 */
package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.pelsator.anrro.builder.BuildTree;

/** Which inventory slots a Take step takes from: per-slot counts, outline frames
 *  and "×n" labels. */
public final class TakeMarks {
  /** Vertical offset of a count label from its slot's top. */
  static final int ABOVE = 0;

  /**
   * A count string with its position and its measured width `w`, as given by the caller's width
   * function.
   */
  public static final class Label {
    public final int x, y, w;
    public final String text;

    Label(int x, int y, int w, String text) { this.x = x; this.y = y; this.w = w; this.text = text; }
  }

  /**
   * Its empty take array makes `take(i)` return 0 for every index.
   */
  public static final TakeMarks NONE = new TakeMarks(new long[0], Collections.emptyList(), Collections.emptyList());

  public final List<TakeSplit.Frame> frames;
  /** Left edges of "×n" marker strings — the caller renders them. */
  public final List<Label> labels;

  /**
   * Summed count per slot, indexed like `keys`, so a slot matched by several lines shows their
   * combined take.
   */
  private final long[] take;

  private TakeMarks(long[] take, List<TakeSplit.Frame> frames, List<Label> labels) {
    this.take = take;
    this.frames = frames;
    this.labels = labels;
  }

  /** What to take from slot i (0 out of range). */
  public long take(int i) { return i >= 0 && i < take.length ? take[i] : 0; }

  public static <I> TakeMarks of(int[] x, int[] y, List<List<Object>> keys, long[] counts,
                                 List<StepEngine.Line<I>> lines, Map<Object, Set<Object>> accepts, ToIntFunction<String> width) {
    return of(x, y, keys, counts, lines, accepts, Collections.emptyMap(), width);
  }

  public static <I> TakeMarks of(int[] x, int[] y, List<List<Object>> keys, long[] counts,
                                 List<StepEngine.Line<I>> lines, Map<Object, Set<Object>> accepts,
                                 Map<Object, BuildTree.Kinds> kinds, ToIntFunction<String> width) {
    // Flattens the lines into parallel `want`/`need` arrays so the array-based overload does all
    // the work.
    Object[] want = new Object[lines.size()];
    long[] need = new long[lines.size()];
    for (int i = 0; i < want.length; i++) { want[i] = lines.get(i).key; need[i] = lines.get(i).need; }
    return of(x, y, keys, counts, want, need, accepts, kinds, width);
  }

  /** @param want what each line must yield: a key, matched against the slots through
   *              its accept set */
  public static TakeMarks of(int[] x, int[] y, List<List<Object>> keys, long[] counts,
                             Object[] want, long[] need,
                             Map<Object, Set<Object>> accepts, ToIntFunction<String> width) {
    return of(x, y, keys, counts, want, need, accepts, Collections.emptyMap(), width);
  }

  /** kinds: want key -> its variant kinds; a line still short after the plain pass
   *  takes whole units from the other kinds, fullest first. */
  public static TakeMarks of(int[] x, int[] y, List<List<Object>> keys, long[] counts,
                             Object[] want, long[] need,
                             Map<Object, Set<Object>> accepts, Map<Object, BuildTree.Kinds> kinds, ToIntFunction<String> width) {
    java.util.List<int[]> marked = new java.util.ArrayList<>();
    java.util.List<Label> labels = new java.util.ArrayList<>();
    long[] bySlot = new long[keys.size()];
    for (int w = 0; w < want.length; w++) {
      Set<Object> ks = accepts.get(want[w]);
      java.util.List<Integer> slots = new java.util.ArrayList<>();
      for (int i = 0; i < keys.size(); i++) {
        List<Object> k = keys.get(i);
        // Slots whose key list is null are never matched.
        if (k != null && TakeSplit.matches(k, want[w], ks)) slots.add(i);
      }
      long[] have = new long[slots.size()];
      for (int i = 0; i < have.length; i++) have[i] = counts[slots.get(i)];
      long[] take = TakeSplit.split(have, need[w]);
      // Whatever `split` did not assign stays in `left`; a positive value means the matching slots
      // fell short.
      long left = need[w];
      for (int i = 0; i < take.length; i++) left -= take[i];
      BuildTree.Kinds v = kinds.get(want[w]);
      if (v != null && left > 0) {
        /// Fill the shortfall from the other kinds, fullest first, in whole units.
        java.util.List<java.util.List<Integer>> other = new java.util.ArrayList<>();
        java.util.List<Long> total = new java.util.ArrayList<>();
        for (Set<Object> kind : v.others) {
          java.util.List<Integer> in = new java.util.ArrayList<>();
          long t = 0;
          for (int i = 0; i < keys.size(); i++) {
            List<Object> k = keys.get(i);
            // Slots already used by the plain pass are left out, so no slot is counted twice for
            // the same line.
            if (k != null && !slots.contains(i) && TakeSplit.matches(k, want[w], kind)) {
              in.add(i);
              t += counts[i];
            }
          }
          other.add(in);
          total.add(t);
        }
        java.util.List<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < other.size(); i++) order.add(i);
        // Sorts kind indices by descending total, so the fullest kind is tried first.
        order.sort((a, b) -> Long.compare(total.get(b), total.get(a)));
        for (int o : order) {
          // Takes the smaller of the whole units this kind can supply and the units still needed,
          // rounded up. For example, with `perOne` 4, `left` 5 and `total` 10, this is min(2, 2) =
          // 2, so 8 are taken and `left` goes to -3, overshooting to a full unit.
          long units = Math.min(total.get(o) / v.perOne, (left + v.perOne - 1) / v.perOne);
          if (units <= 0) continue;
          java.util.List<Integer> in = other.get(o);
          long[] h = new long[in.size()];
          for (int i = 0; i < h.length; i++) h[i] = counts[in.get(i)];
          long[] t = TakeSplit.split(h, units * v.perOne);
          // Appending `t` to `take` and `in` to `slots` keeps `take[i]` paired with `slots.get(i)`
          // for the marking loop below.
          long[] grown = Arrays.copyOf(take, take.length + t.length);
          System.arraycopy(t, 0, grown, take.length, t.length);
          take = grown;
          slots.addAll(in);
          left -= units * v.perOne;
          if (left <= 0) break;
        }
      }
      for (int i = 0; i < take.length; i++) {
        if (take[i] <= 0) continue;
        int s = slots.get(i);
        bySlot[s] += take[i];
        // A slot matched by more than one line adds one position per match here.
        marked.add(new int[] { x[s], y[s] });
        /// The count, right-aligned to the slot's right edge
        String n = "\u00D7" + take[i];
        // The label is measured with the caller's function, so its offset follows the width of the
        // count as drawn.
        int nw = width.applyAsInt(n);
        labels.add(new Label(x[s] + 17 - nw, y[s] - ABOVE, nw, n));
      }
    }
    return new TakeMarks(bySlot, TakeSplit.frames(marked), labels);
  }
}
