package net.pelsator.anrro.guided;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

/** Tracks machine jobs started from a guided screen: what the machine took from the
 *  inventory while open, and how much output is still to come. */
public final class Progress {
  private static final class Job {
    /**
     * left is the output still expected. last is the output count at the last look, and update
     * measures arrivals from it.
     */
    long left;
    long last;
    final long readyAt;

    Job(long left, long last, long readyAt) { this.left = left; this.last = last; this.readyAt = readyAt; }
  }

  private Map<Object, Long> atOpen;
  private Set<String> categories = Collections.emptySet();
  /** Time an input was first seen leaving the inventory while open, -1 until then. */
  private long putAt = -1;
  /** Per craft key, the most runs credited on close. */
  private Map<Object, Long> needed = Collections.emptyMap();
  private final Map<Object, Job> jobs = new LinkedHashMap<>();

  /** The machine screen opened: its categories, and the inventory at open as the baseline. */
  public void opened(Set<String> machineCategories, Map<Object, Long> inventory) { opened(machineCategories, inventory, Collections.emptyMap()); }

  /** @param needed per craft key, a cap on the runs credited on close */
  public void opened(Set<String> machineCategories, Map<Object, Long> inventory, Map<Object, Long> needed) {
    // The baseline is copied, so later changes to the caller's map do not move it.
    this.atOpen = new HashMap<>(inventory);
    this.categories = machineCategories;
    this.putAt = -1;
    this.needed = needed;
  }

  /** Called while the screen is open; notes the time an input first drops below its
   *  count at open. */
  public <I, R> void inScreen(GuidedPlan<I, R> plan, Map<Object, Long> inventory, long now) {
    // atOpen is null while no screen is open. Only the first drop is recorded, and later calls
    // return early.
    if (atOpen == null || putAt >= 0 || plan == null) return;
    for (GuidedPlan.Craft<I, R> c : plan.crafts.values()) {
      // Grid crafts and recipes outside the open machine's categories are never attributed to the
      // machine.
      if (c.grid || !categories.contains(c.category)) continue;
      for (GuidedPlan.Input<I> in : c.inputs) if (get(inventory, in.key) < get(atOpen, in.key)) { putAt = now; return; }
    }
  }

  public boolean frozen() { return atOpen != null; }

  /**
   * A cook time of -1 makes every job untimed, so readyAt stays -1.
   */
  public <I, R> void closed(GuidedPlan<I, R> plan, Map<Object, Long> inventory) { closed(plan, inventory, r -> -1, 0); }

  /** Credits the runs the machine took from the inventory while open as pending jobs,
   *  less inputs given back and output already received. */
  public <I, R> void closed(GuidedPlan<I, R> plan, Map<Object, Long> inventory,
                            ToLongFunction<R> cookMillis, long now) {
    if (atOpen == null) return;
    /// Cooking starts when an input was first seen going in, else at close.
    long start = putAt >= 0 ? putAt : now;
    for (GuidedPlan.Craft<I, R> c : plan.crafts.values()) {
      if (c.grid || c.inputs.isEmpty() || !categories.contains(c.category)) continue;
      // A craft's runs are limited by its scarcest input. For example, 10 before and 4 after at 2
      // per run gives 3 runs. back counts runs returned above the baseline in every input.
      long runs = Long.MAX_VALUE, back = Long.MAX_VALUE;
      for (GuidedPlan.Input<I> in : c.inputs) {
        long before = get(atOpen, in.key), after = get(inventory, in.key);
        runs = Math.min(runs, Math.max(0, before - after) / in.perCraft);
        back = Math.min(back, Math.max(0, after - before) / in.perCraft);
      }
      /// Clamp to what the menu actually needed
      Long cap = needed.get(c.key);
      if (cap != null) runs = Math.min(runs, cap);
      /// Output already in the inventory counts against the job
      long gain = Math.max(0, get(inventory, c.key) - get(atOpen, c.key));
      Job was = jobs.get(c.key);
      // Adds to any job already pending. For example, 3 runs making 2 each, minus 1 already
      // received, leaves 5.
      long left = (was != null ? was.left : 0) + (runs - back) * c.made - gain;
      long readyAt = was != null ? was.readyAt : -1;
      /// Timed recipes run back to back after the later of start and the kept time
      if (runs > 0) {
        long per = cookMillis.applyAsLong(c.recipe);
        // For example, start 1000, no kept time and 3 runs of 500 gives 2500. A cook time of zero
        // or less makes the job untimed. With no new runs, the kept time stays.
        readyAt = per > 0 ? Math.max(start, readyAt) + runs * per : -1;
      }
      // The current output count becomes the job's baseline for later updates.
      if (left > 0) jobs.put(c.key, new Job(left, get(inventory, c.key), readyAt));
      else jobs.remove(c.key);
    }
    // Clearing atOpen ends the frozen state, so update counts arrivals again.
    atOpen = null;
    categories = Collections.emptySet();
    putAt = -1;
    needed = Collections.emptyMap();
  }

  /** Counts output arriving in the inventory against pending jobs; does nothing while
   *  a screen is open. */
  public void update(Map<Object, Long> inventory) {
    // While a screen is open, output counts move through the machine, so arrivals are not counted.
    if (atOpen != null) return;
    jobs.entrySet().removeIf(e -> {
      Job j = e.getValue();
      long held = get(inventory, e.getKey());
      // Only rises count. A drop just lowers last, so later arrivals are measured from the lower
      // count.
      if (held > j.last) j.left -= held - j.last;
      j.last = held;
      return j.left <= 0;
    });
  }

  public Map<Object, Long> pending(Map<Object, Long> inventory) {
    Map<Object, Long> out = new LinkedHashMap<>();
    for (var e : jobs.entrySet()) {
      Job j = e.getValue();
      // This is a read-only view of what update would leave, and it does not change any job.
      long n = j.left - Math.max(0, get(inventory, e.getKey()) - j.last);
      if (n > 0) out.put(e.getKey(), n);
    }
    return out;
  }

  /** Time a pending job is ready, -1 when untimed or not pending. */
  public long readyAt(Object key) {
    Job j = jobs.get(key);
    return j == null ? -1 : j.readyAt;
  }

  /**
   * Only jobs are cleared. An open screen's baseline is kept.
   */
  public void clear() { jobs.clear(); }

  /**
   * A missing key counts as 0.
   */
  private static long get(Map<Object, Long> m, Object k) { Long n = m.get(k); return n == null ? 0 : n; }
}
