package net.pelsator.anrro.guided;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.pelsator.anrro.guided.GuidedPlan.Craft;

/**
 * Turns a {@link GuidedPlan} plus a live {@code have} (inventory plus crafts running) into the one
 * next action.
 */
public final class StepEngine<I, R> {

  public enum Kind {
    /** Make this recipe; its inputs are on hand. */
    CRAFT,
    /** Collect the frontier items that are short. */
    GATHER,
    /** The plan is incomplete: nothing can be stepped yet. */
    PLAN,
    /** Withdraw items from a container. */
    TAKE;

    public boolean anyContainer() {
      return this == GATHER || this == TAKE;
    }
  }

  /** One input of a {@link Step}'s craft. */
  public static final class Line<I> {
    public final Object key;
    public final I item;
    public final long need;     // total for the whole step, not per craft
    public final long have;     // currently available

    Line(Object key, I item, long need, long have) {
      this.key = key;
      this.item = item;
      this.need = need;
      this.have = have;
    }

    public boolean enough() {
      return have >= need;
    }

    @Override
    public String toString() {
      return key + " " + have + "/" + need;
    }
  }

  /** The single action to do next, resolved against the current inventory and running crafts. */
  public static final class Step<I, R> {
    public final Kind kind;
    public final java.util.List<Line<I>> lines;

    public final I item;
    public final Object key;
    public final R recipe;
    public final long crafts;   //< how many in THIS step
    public final long need;     //< total asked for (goal level)
    public final long have;     //< of it, already held or crafting
    public final boolean waiting;   //< already queued: go collect it
    /** Still to be made. -1 when only {@link #need} is known. */
    public final long left;
    Step(Kind kind, I item, Object key, R recipe, long crafts, long need, long have, List<Line<I>> lines) { this(kind, item, key, recipe, crafts, need, have, lines, false); }
    Step(Kind kind, I item, Object key, R recipe, long crafts, long need, long have, List<Line<I>> lines, boolean waiting) { this(kind, item, key, recipe, crafts, need, have, lines, waiting, -1); }
    Step(Kind kind, I item, Object key, R recipe, long crafts, long need, long have, List<Line<I>> lines, boolean waiting, long left) { this.left = left; this.waiting = waiting;
      this.kind = kind;
      this.item = item;
      this.key = key;
      this.recipe = recipe;
      this.crafts = crafts;
      this.need = need;
      this.have = have;
      this.lines = Collections.unmodifiableList(lines);
    }

    /**
     * This step after progress: a CRAFT counts {@code made} more as held, a GATHER re-reads its
     * lines from {@code have}; other kinds are returned unchanged.
     */
    public Step<I, R> progressed(java.util.function.ToLongFunction<Object> have, long made) {
      switch (kind) {
        case CRAFT:
          // A non-positive amount leaves the step as it is.
          if (made <= 0) return this;
          return new Step<>(kind, item, key, recipe, crafts, need, this.have + made, lines, waiting,
              left < 0 ? -1L : Math.max(0, left - made));
        case GATHER:
          java.util.List<Line<I>> rebuilt = new java.util.ArrayList<>();
          for (Line<I> l : lines) {
            // Only the have side is re-read. Each line's need is kept.
            rebuilt.add(new Line(l.key, l.item, l.need, have.applyAsLong(l.key)));
          }
          return new Step<>(kind, item, key, recipe, crafts, need, this.have, rebuilt, waiting);
        default:
          return this;
      }
    }

    /**
     * Whether this step's aim is met: a CRAFT once its need is held, a GATHER once every line is
     * enough. Other kinds are never reached.
     */
    public boolean reached() {
      switch (kind) {
        // A craft with zero need never counts as reached.
        case CRAFT: return need > 0 && have >= need;
        case GATHER:
          for (Line<I> l : lines) {
            if (!l.enough()) return false;
          }
          // A gather with no lines never counts as reached.
          return !lines.isEmpty();
        default: return false;
      }
    }

    @Override
    public String toString() {
      switch (kind) {
        default:
          // This matches the steps built by done(), which have zero crafts and need met.
          if (crafts == 0 && need > 0 && have >= need) return "done " + key + " " + have + "/" + need;
          return (waiting ? ("wait " + key) : "craft " + key + " x" + crafts + " " + lines)
              + (left >= 0 ? " " + left + " left" : "");
        case GATHER:
          return "gather " + lines;
        case TAKE:
          java.util.List<String> t = new java.util.ArrayList<>();
          for (Line<I> l : lines) t.add(l.key + " x" + l.need);
          return "take " + t;
        case PLAN:
          return "plan " + item;
      }
    }
  }

  /** The state of one breadcrumb. */
  public static enum Mark { DONE, CURRENT, TODO, WAITING }

  /** A crafting step in the breadcrumb row. key is null for the base-gathering step. */
  public static final class Crumb<I> {
    public final I item;
    public final Object key;
    public final Mark mark;
    Crumb(I item, Object key, Mark mark) { this.item = item; this.key = key; this.mark = mark; }
    @Override
    public String toString() {
      String s = key == null ? "gather" : String.valueOf(key);
      return mark == Mark.CURRENT ? "*" + s + "*" : mark == Mark.DONE ? s + "\u2713" : mark == Mark.WAITING ? s + "\u2026" : s;
    }
  }

  /** Every item the plan mentions, by key: frontier first, then craft inputs and outputs. */
  private final java.util.Map<Object, I> items = new java.util.LinkedHashMap<>();

  private final GuidedPlan<I, R> plan;
  private final List<Craft<I, R>> topDown;
  private final List<Craft<I, R>> sequence;
  private DoneSteps doneSteps;
  static final int SEARCH_CAP = 20000;

  public StepEngine(GuidedPlan<I, R> plan) {
    this.plan = plan;
    for (java.util.Map.Entry<Object, I> f : plan.frontier.entrySet()) items.put(f.getKey(), f.getValue());
    for (Craft<I, R> c : plan.crafts.values()) {
      for (GuidedPlan.Input<I> in : c.inputs) items.putIfAbsent(in.key, in.item);
      items.putIfAbsent(c.key, c.item);
    }
    topDown = new ArrayList<>(plan.crafts.values());
    // Depth ascending, with ties kept in the plan's order.
    topDown.sort(Comparator.comparingInt((Craft<I, R> c) -> c.depth).thenComparingInt(c -> c.order));
    // Goal-by-goal ordering applies only when the plan asks for it and there is more than one
    // goal.
    sequence = plan.byItem && plan.goals.size() > 1 ? byItem(plan, topDown) : sequence(topDown);
  }

  /** Goal by goal, in the plan's goal order: each goal's own crafts sequenced in turn. */
  private static <I, R> List<Craft<I, R>> byItem(GuidedPlan<I, R> plan, List<Craft<I, R>> topDown) {
    List<Craft<I, R>> out = new ArrayList<>();
    for (int g = 0; g < plan.goals.size(); g++) {
      List<Craft<I, R>> mine = new ArrayList<>();
      for (Craft<I, R> c : topDown) {
        // A craft without a goalOf entry is counted under goal 0.
        if (plan.goalOf.getOrDefault(c.key, 0) == g) mine.add(c);
      }
      out.addAll(sequence(mine));
    }
    return out;
  }

  /**
   * Orders the crafts inputs-first, grouped into runs of the same category. A breadth-first search
   * over the sets of placed crafts finds the order with the fewest runs; past {@link #SEARCH_CAP}
   * states it falls back to {@link #greedy}.
   */
  private static <I, R> List<Craft<I, R>> sequence(List<Craft<I, R>> topDown) {
    List<Craft<I, R>> cs = new ArrayList<>(topDown);
    // Deepest first, so lower indices tend to be inputs. The forced steps below and greedy fall
    // back to the lowest unplaced index.
    cs.sort(Comparator.<Craft<I, R>> comparingInt(c -> -c.depth).thenComparingInt(c -> c.order));
    int n = cs.size();
    Map<Object, Integer> at = new HashMap<>();
    for (int i = 0; i < n; i++) at.put(cs.get(i).key, i);
    BitSet[] deps = new BitSet[n];
    List<String> machines = new ArrayList<>();
    int[] machine = new int[n];
    for (int i = 0; i < n; i++) {
      deps[i] = new BitSet(n);
      for (GuidedPlan.Input<I> in : cs.get(i).inputs) {
        Integer d = at.get(in.key);
        // A craft listing its own output as an input would never become free, so that self-edge is
        // dropped.
        if (d != null && d != i) deps[i].set(d);
      }
      String m = String.valueOf(cs.get(i).category);
      if (!machines.contains(m)) machines.add(m);
      machine[i] = machines.indexOf(m);
    }
    BitSet all = new BitSet(n); all.set(0, n);
    Map<BitSet, BitSet> from = new HashMap<>();
    Map<BitSet, java.util.List<Integer>> runOf = new HashMap<>();
    ArrayDeque<BitSet> queue = new ArrayDeque<>();
    BitSet start = new BitSet(n); from.put(start, null); queue.add(start);
    // With no crafts, the empty set is already the goal and the order is empty.
    BitSet goal = n == 0 ? start : null;
    // Each search state is the set of placed crafts. from maps a state to the one it came from,
    // and the start maps to null. Since every edge adds one run, the first time the full set is
    // reached uses the fewest runs.
    while (!queue.isEmpty() && goal == null && from.size() < SEARCH_CAP) {
      BitSet s = queue.poll();
      boolean moved = false;
      for (int m : runOrder(s, deps, machine, n)) {
        java.util.List<Integer> run = run(s, m, deps, machine, n);
        BitSet t = (BitSet) s.clone();
        for (int i : run) t.set(i);
        // moved is set even for a state already seen. The forced step below then only fires when
        // no category had a free craft at all.
        moved = true;
        if (from.containsKey(t)) continue;
        from.put(t, s); runOf.put(t, run);
        if (t.equals(all)) { goal = t; break; }
        queue.add(t);
      }
      // No craft is free here, for example because of a dependency cycle. The lowest unplaced
      // index is placed alone so the search can go on.
      if (!moved) {
        int i = s.nextClearBit(0);
        BitSet t = (BitSet) s.clone(); t.set(i);
        if (!from.containsKey(t)) {
          from.put(t, s); runOf.put(t, java.util.Collections.singletonList(i));
          if (t.equals(all)) { goal = t; } else queue.add(t);
        }
      }
    }
    List<Craft<I, R>> out = new ArrayList<>();
    // Either the cap was hit or the queue ran dry without placing everything.
    if (goal == null) return greedy(cs, deps, machine, n);
    java.util.List<java.util.List<Integer>> runs = new ArrayList<>();
    // This walks back until the start state, whose from entry is null. Inserting at 0 keeps the
    // runs in forward order.
    for (BitSet t = goal; from.get(t) != null; t = from.get(t)) runs.add(0, runOf.get(t));
    for (java.util.List<Integer> r : runs) for (int i : r) out.add(cs.get(i));
    return out;
  }

  /** The categories that have an unplaced craft whose inputs are all placed, in craft order. */
  private static java.util.List<Integer> runOrder(BitSet s, BitSet[] deps, int[] machine, int n) {
    java.util.List<Integer> out = new ArrayList<>();
    for (int i = 0; i < n; i++) if (!s.get(i) && free(s, deps[i]) && !out.contains(machine[i])) out.add(machine[i]);
    return out;
  }

  private static java.util.List<Integer> run(BitSet s, int m, BitSet[] deps, int[] machine, int n) {
    BitSet t = (BitSet) s.clone();
    java.util.List<Integer> out = new ArrayList<>();
    boolean more = true;
    while (more) {
      more = false;
      // After each placement the scan restarts from 0. A craft freed by the one just placed
      // therefore joins the same run, and the first such index wins.
      for (int i = 0; i < n; i++) if (!t.get(i) && machine[i] == m && free(t, deps[i])) {
        t.set(i); out.add(i); more = true; break;
      }
    }
    return out;
  }

  private static boolean free(BitSet placed, BitSet deps) {
    // A craft is free once all of its dependencies are placed.
    BitSet d = (BitSet) deps.clone(); d.andNot(placed); return d.isEmpty();
  }

  /** Fallback order: each time a free craft, preferring the category placed last. */
  private static <I, R> List<Craft<I, R>> greedy(List<Craft<I, R>> cs, BitSet[] deps, int[] machine, int n) {
    BitSet s = new BitSet(n);
    List<Craft<I, R>> out = new ArrayList<>();
    int last = -1;
    while (s.cardinality() < n) {
      int pick = -1;
      // This keeps the first free craft, unless a free craft of the last category exists. In that
      // case the first of those is taken instead.
      for (int i = 0; i < n; i++) if (!s.get(i) && free(s, deps[i]) && (pick < 0
          || (machine[i] == last && machine[pick] != last))) pick = i;
      // No craft is free (a cycle), so the lowest unplaced index is forced.
      if (pick < 0) pick = s.nextClearBit(0);
      s.set(pick); out.add(cs.get(pick)); last = machine[pick];
    }
    return out;
  }

  public GuidedPlan<I, R> plan() {
    return plan;
  }

  /** The remembered steps whose extras count as held. */
  public StepEngine<I, R> remember(DoneSteps steps) { this.doneSteps = steps; return this; }

  /**
   * Records in the remembered steps what this {@code have} and {@code pending} show. Returns true
   * when any update reported a change; false without remembered steps or a complete plan.
   */
  public boolean latch(java.util.function.ToLongFunction<Object> have, java.util.Map<Object, Long> pending) {
    if (doneSteps == null || plan.incomplete) return false;
    return new Net(have, pending, true).latched;
  }

  /** The 1-based position of each craft in the sequence. */
  public java.util.Map<Object, Integer> numbers() {
    java.util.Map<Object, Integer> out = new java.util.HashMap<>();
    int i = 1;
    // Numbering follows the sequence order, starting at 1.
    for (Craft<I, R> c : sequence) out.put(c.key, i++);
    return java.util.Collections.unmodifiableMap(out);
  }

  /** {@code inv} widened to the items the plan accepts: a key with accepted substitutes counts all of them. */
  public java.util.function.ToLongFunction<Object> accepting(java.util.function.ToLongFunction<Object> inv) {
    return key -> {
      java.util.Set<Object> ks = plan.accepts.get(key);
      if (ks == null) return inv.applyAsLong(key);
      long total = 0;
      for (Object a : ks) total += inv.applyAsLong(a);
      return total;
    };
  }

  private final class Net {
    final java.util.function.ToLongFunction<Object> real;    //< inventory plus the crafts running
    final java.util.function.ToLongFunction<Object> held;    //< inventory plus the remembered extras
    final java.util.function.ToLongFunction<Object> have;    //< held plus the crafts running
    final java.util.Map<Object, Long> pending;
    final java.util.Map<Object, Long> need = new java.util.HashMap<>();    //< gross, keyed exactly as the plan
    final java.util.Map<Object, Long> runs = new java.util.HashMap<>();    //< next step's craft counts
    boolean latched;

    Net(java.util.function.ToLongFunction<Object> inv, java.util.Map<Object, Long> pending) {
      this(inv, pending, false);
    }

    Net(java.util.function.ToLongFunction<Object> inv, java.util.Map<Object, Long> pending, boolean latch) {
      this(inv, pending, latch, doneSteps);
    }

    /**
     * @param steps the remembered steps whose extras count as held; null for none
     */
    Net(java.util.function.ToLongFunction<Object> inv, java.util.Map<Object, Long> pending, boolean latch, DoneSteps steps) {
      this.pending = pending;
      java.util.function.ToLongFunction<Object> inInventory = accepting(inv);
      // Remembered extras count as held only when steps are given.
      this.held = steps == null ? inInventory : key -> inInventory.applyAsLong(key) + steps.extra(key);
      this.real = key -> inInventory.applyAsLong(key) + pending.getOrDefault(key, 0L);
      this.have = key -> held.applyAsLong(key) + pending.getOrDefault(key, 0L);
      for (java.util.Map.Entry<Object, Long> g : plan.goals.entrySet()) {
        need.merge(g.getKey(), g.getValue(), Long::sum);
      }
      // Down from the goals: each craft's runs times its per-craft input are added to the input's need.
      for (Craft<I, R> c : topDown) {
        long gross = need.getOrDefault(c.key, 0L);
        if (latch && steps != null) {
          // Latching sees the gross need and the raw inventory, without remembered extras, so an
          // update is not fed its own earlier extras.
          latched |= steps.update(c.key, gross, inInventory.applyAsLong(c.key), pending.getOrDefault(c.key, 0L));
        }
        // A lone goal, when not latching, credits at most goal - 1 held, so at least one run of it remains.
        Long goal = plan.goals.get(c.key);
        // With one goal and no latching, at most goal - 1 is credited from what is held. For
        // example, goal 5 with 9 held gives 5 - 4 = 1, so the goal craft always keeps at least one
        // run while it is short of done. With several goals, or when latching, everything held is
        // credited and net is clamped at 0.
        long net = goal == null ? Math.max(0, gross - have.applyAsLong(c.key))
            : plan.goals.size() == 1 && !latch ? gross - Math.min(have.applyAsLong(c.key), goal - 1)
            : Math.max(0, gross - have.applyAsLong(c.key));
        // Ceiling division turns the net amount into whole runs. For example, net 10 with 4 made
        // per run gives (10 + 3) / 4 = 3 runs. A net of 0 gives 0 runs, and the craft is skipped.
        long n = (net + c.made - 1) / c.made;
        if (n == 0) continue;
        runs.put(c.key, n);
        for (GuidedPlan.Input<I> in : c.inputs) need.merge(in.key, n * in.perCraft, Long::sum);
      }
      if (latch && steps != null) {
        boolean was = steps.gathered();
        // Each frontier update is given the gathered state from before this pass. The new state is
        // only stored afterwards.
        for (Object k : plan.frontier.keySet()) {
          latched |= steps.update(k, need.getOrDefault(k, 0L),
              inInventory.applyAsLong(k), pending.getOrDefault(k, 0L), was);
        }
        latched |= steps.gathered(!isShort());
      }
    }

    /**
     * The next craft whose inputs are all on hand: one in the {@code context} categories first,
     * then one of the focused goal's, then any in sequence order.
     */
    Step<I, R> ready(java.util.Set<String> context) {
      Step<I, R> here = context.isEmpty() ? null : ready(context, context);
      if (here != null) return here;
      // The focused goal is the target's index among the goals, or 0 when the target is not a
      // goal.
      Step<I, R> mine = plan.goals.size() > 1 ? ready(null, context, focusGoal()) : null;
      return mine != null ? mine : ready(null, context);
    }

    Step<I, R> ready(java.util.Set<String> only, java.util.Set<String> context) { return ready(only, context, -1); }

    /** goal &lt; 0: any craft. Otherwise only the crafts belonging to that goal. */
    Step<I, R> ready(java.util.Set<String> only, java.util.Set<String> context, int goal) {
      for (Craft<I, R> c : sequence) {
        Long n = runs.get(c.key);
        if (n == null || (only != null && !only.contains(c.category))) continue;
        // goal < 0 disables this filter.
        if (goal >= 0 && plan.goalOf.getOrDefault(c.key, 0) != goal) continue;
        List<Line<I>> lines = new ArrayList<>();
        boolean ready = true;
        // An input still being crafted holds the craft back.
        for (GuidedPlan.Input<I> in : c.inputs) {
          // A pending input holds the craft back even when the counts already suffice.
          if (pending.containsKey(in.key)) ready = false;
          // The line shows real, which excludes remembered extras. Readiness below uses have,
          // which includes them, so a line can read short while the craft is still ready.
          Line<I> l = new Line<>(in.key, in.item, n * in.perCraft, real.applyAsLong(in.key));
          lines.add(l);
          ready &= have.applyAsLong(in.key) >= l.need;
        }
        if (!ready) continue;
        boolean target = isGoal(c.key);
        // A goal craft reports 0 held, so its progress counts from zero. left is set only for
        // goals asking more than one.
        return new Step<>(Kind.CRAFT, c.item, c.key, c.recipe, n, need.get(c.key),
            target ? 0 : have.applyAsLong(c.key), lines, false, left(c.key, held));
      }
      return null;
    }

    /** The frontier items still needed, with what is available. */
    List<Line<I>> gather() {
      List<Line<I>> out = new ArrayList<>();
      for (java.util.Map.Entry<Object, I> f : plan.frontier.entrySet()) {
        long n = need.getOrDefault(f.getKey(), 0L);
        if (n > 0) out.add(new Line<>(f.getKey(), f.getValue(), n, real.applyAsLong(f.getKey())));
      }
      return out;
    }

    boolean isShort() {
      for (Object k : plan.frontier.keySet()) {
        long n = need.getOrDefault(k, 0L);
        // Shortness uses have, which includes extras and pending crafts. The gather lines below
        // show real instead.
        if (n > 0 && have.applyAsLong(k) < n) return true;
      }
      return false;
    }

    /** The deepest craft still pending, as a waiting step; null when nothing is pending. */
    Step<I, R> waiting() {
      Craft<I, R> w = null;
      for (Craft<I, R> c : topDown) {
        // On equal depth, the first craft in topDown is kept.
        if (pending.containsKey(c.key) && (w == null || c.depth > w.depth)) w = c;
      }
      if (w == null) return null;
      return new Step<>(Kind.CRAFT, w.item, w.key, w.recipe, 0, need.getOrDefault(w.key, 0L),
          held.applyAsLong(w.key), java.util.Collections.emptyList(), true);
    }

  }

  /** What to do now from the given inventory. */
  public Step<I, R> current(java.util.function.ToLongFunction<Object> have) {
    return current(have, java.util.Collections.emptyMap());
  }

  /** As above, against levels where a pending craft already counts against its need. */
  public Step<I, R> current(java.util.function.ToLongFunction<Object> have,
                            java.util.Map<Object, Long> pending) {
    return current(new Net(have, pending));
  }

  /** As above, with crafts in the {@code context} categories tried first. */
  public Step<I, R> current(java.util.function.ToLongFunction<Object> have,
                            java.util.Map<Object, Long> pending, java.util.Set<String> context) {
    return current(new Net(have, pending), context);
  }

  /** A craft ready now in one of the {@code context} categories. Null when there is none, the
   *  context is empty, the plan is incomplete, or every goal is already met. */
  public Step<I, R> here(java.util.function.ToLongFunction<Object> have,
                         java.util.Map<Object, Long> pending, java.util.Set<String> context) {
    if (!plan.incomplete && !context.isEmpty()) {
      Net net = new Net(have, pending);
      // Once every goal is met, no context craft is offered.
      if (done(net) != null) return null;
      return net.ready(context, context);
    }
    return null;
  }

  private Step<I, R> current(Net net) { return current(net, java.util.Collections.emptySet()); }

  private Step<I, R> current(Net net, java.util.Set<String> context) {
    if (plan.incomplete) {
      // The target item is shown when known, and otherwise the item still to be chosen.
      I shown = plan.targetItem != null ? plan.targetItem : plan.toChoose;
      return new Step<>(Kind.PLAN, shown, null, null, 0, 0, 0, java.util.Collections.<Line<I>> emptyList());
    }
    // Done requires every goal to be met.
    Step<I, R> done = done(net);
    if (done != null) return done;
    // A craft ready in the context categories comes before gathering.
    Step<I, R> here = context.isEmpty() ? null : net.ready(context, context);
    if (here != null) return here;
    // Gathering comes after context crafts but before any other craft.
    if (net.isShort()) return new Step<>(Kind.GATHER, null, null, null, 0, 0, 0, net.gather());
    Step<I, R> best = net.ready(context);
    return best != null ? best : net.waiting();
  }

  /**
   * Every goal met: a finished CRAFT step for the target, or else the first goal that is a craft.
   * Null while a goal is short or when none of them is held.
   */
  private Step<I, R> done(Net net) {
    for (java.util.Map.Entry<Object, Long> g : plan.goals.entrySet()) {
      // Every goal must be held outright. A pending craft does not count here.
      if (net.held.applyAsLong(g.getKey()) < g.getValue()) return null;
    }
    Object shown = plan.target;
    if (!plan.crafts.containsKey(shown)) {
      shown = null;
      for (Object k : plan.goals.keySet()) if (plan.crafts.containsKey(k)) { shown = k; break; }
    }
    Craft<I, R> c = shown == null ? null : plan.crafts.get(shown);
    long held = shown == null ? 0 : net.held.applyAsLong(shown);
    // When all goals are held but none is a craft with at least one held, done is not reported and
    // stepping continues.
    if (c == null || held < 1) return null;
    List<Line<I>> lines = new ArrayList<>();
    for (GuidedPlan.Input<I> in : c.inputs) {
      // A finished step has no runs left, so its lines show one craft's inputs.
      lines.add(new Line<>(in.key, in.item, in.perCraft, net.real.applyAsLong(in.key)));
    }
    return new Step<>(Kind.CRAFT, c.item, c.key, c.recipe, 0, plan.goals.get(shown), held, lines);
  }

  /** Every goal whose held count has reached its number; empty for an incomplete plan. */
  public java.util.List<Object> finished(java.util.function.ToLongFunction<Object> have) {
    java.util.List<Object> out = new java.util.ArrayList<>();
    if (plan.incomplete) return out;
    Net net = new Net(have, java.util.Collections.<Object, Long> emptyMap());
    for (java.util.Map.Entry<Object, Long> g : plan.goals.entrySet()) {
      if (net.held.applyAsLong(g.getKey()) >= g.getValue()) out.add(g.getKey());
    }
    return out;
  }

  /**
   * What to withdraw from {@code container}: the goals it holds, and when they do not finish the
   * plan, also the other items still needed. Null when nothing is to be taken.
   */
  public Step<I, R> take(java.util.function.ToLongFunction<Object> have,
                         java.util.Map<Object, Long> pending,
                         java.util.Map<Object, Long> container) {
    if (plan.incomplete) return null;
    // Remembered extras count only for the goals.
    DoneSteps steps = doneSteps;
    // Extras are added only for goal keys. Other items are taken against their actual counts.
    java.util.function.ToLongFunction<Object> real = steps == null ? have : key ->
        have.applyAsLong(key) + (isGoal(key) ? steps.extra(key) : 0);
    // net sees the container's contents as if already held, while held sees the same levels
    // without them. Their difference is what the container adds.
    Net net = new Net(key -> real.applyAsLong(key) + container.getOrDefault(key, 0L), pending, false, null);
    // The same levels without the container.
    Net held = new Net(real, pending, false, null);
    List<Line<I>> out = new ArrayList<>();
    boolean finishes = true;
    for (java.util.Map.Entry<Object, Long> g : plan.goals.entrySet()) {
      Object k = g.getKey();
      if (net.held.applyAsLong(k) < g.getValue()) finishes = false;
      I item = items.get(k);
      long there = net.held.applyAsLong(k) - held.held.applyAsLong(k);   // in the container
      // Take only what is still missing without the container. For example, goal 10 with 4 held
      // and 8 in the container gives there 8 and take min(8, 6) = 6. A goal already met gives a
      // take of at most 0, which is skipped.
      long take = Math.min(there, g.getValue() - held.held.applyAsLong(k));
      if (item != null && take > 0) out.add(new Line<>(k, item, take, there));
    }
    // When the container completes every goal, only the goals are taken.
    if (finishes) return out.isEmpty() ? null : new Step<>(Kind.TAKE, null, null, null, 0, 0, 0, out);
    for (java.util.Map.Entry<Object, I> e : items.entrySet()) {
      Object k = e.getKey();
      // This need is computed with the container counted, so it matches net's levels.
      long n = net.need.getOrDefault(k, 0L);
      if (isGoal(k) || n == 0) continue;
      // Non-goals are compared on have, which includes pending crafts, so a running craft reduces
      // what is taken.
      long there = net.have.applyAsLong(k) - held.have.applyAsLong(k);
      long take = Math.min(there, n - held.have.applyAsLong(k));
      if (take > 0) out.add(new Line<>(k, e.getValue(), take, there));
    }
    return out.isEmpty() ? null : new Step<>(Kind.TAKE, null, null, null, 0, 0, 0, out);
  }


  /** True when the given key is one of the plan's product goals. */
  private boolean isGoal(Object key) { return plan.goals.containsKey(key); }

  /** How many more of a goal are wanted; -1 when the key is not a goal or its number is at most one. */
  private long left(Object key, java.util.function.ToLongFunction<Object> held) {
    Long n = plan.goals.get(key);
    // For example, goal 5 with 3 held gives 2. It never goes below 0.
    return n != null && n > 1 ? Math.max(0, n - held.applyAsLong(key)) : -1;
  }

  /** The index of the plan's target among the goals; 0 when it is not one. */
  private int focusGoal() {
    int i = 0;
    // The goal keys are compared with equals, so target may be null here.
    for (Object k : plan.goals.keySet()) { if (k.equals(plan.target)) return i; i++; }
    return 0;
  }

  /** The Step for a specific craft right now, or null when the craft is unknown to the chart.
   *  null key: the current gather list. */
  public Step<I, R> at(java.util.function.ToLongFunction<Object> have,
                       java.util.Map<Object, Long> pending, Object key) {
    Net net = new Net(have, pending);
    if (key == null) return new Step<>(Kind.GATHER, null, null, null, 0, 0, 0, net.gather());
    Craft<I, R> c = plan.crafts.get(key);
    if (c == null) return null;
    // 0 when the craft needs no more runs.
    long n = net.runs.getOrDefault(key, 0L);
    List<Line<I>> lines = new ArrayList<>();
    for (GuidedPlan.Input<I> in : c.inputs) {
      // When no runs remain, the lines still show one craft's worth of inputs.
      lines.add(new Line<>(in.key, in.item, Math.max(1, n) * in.perCraft, net.real.applyAsLong(in.key)));
    }
    boolean target = isGoal(key);
    return new Step<>(Kind.CRAFT, c.item, c.key, c.recipe, n, net.need.getOrDefault(key, 0L), target ? 0 : net.have.applyAsLong(key), lines,
        false, left(key, net.held));
  }

  /**
   * The breadcrumb row: a leading null-key crumb for gathering when the plan has a frontier, then
   * one crumb per craft in sequence order, marked CURRENT, WAITING, TODO or DONE.
   */
  public java.util.List<Crumb<I>> chain(java.util.function.ToLongFunction<Object> have) {
    return chain(have, java.util.Collections.<Object, Long> emptyMap());
  }

  public java.util.List<Crumb<I>> chain(java.util.function.ToLongFunction<Object> have,
                                        java.util.Map<Object, Long> pending) {
    return chain(have, pending, java.util.Collections.<String> emptySet());
  }

  /** As the overload above, with the {@code context} categories tried first for the current step. */
  public java.util.List<Crumb<I>> chain(java.util.function.ToLongFunction<Object> have,
                                        java.util.Map<Object, Long> pending,
                                        java.util.Set<String> context) {
    Net net = new Net(have, pending);
    Step<I, R> cur = current(net, context);
    java.util.List<Crumb<I>> out = new ArrayList<>();
    if (!plan.frontier.isEmpty()) {
      boolean now = cur != null && cur.kind == Kind.GATHER;
      out.add(new Crumb<>(null, null, now ? Mark.CURRENT : net.isShort() ? Mark.TODO : Mark.DONE));
    }
    for (Craft<I, R> c : sequence) {
      boolean now = cur != null && cur.kind == Kind.CRAFT && c.key.equals(cur.key);
      Mark m = now ? Mark.CURRENT
          : pending.containsKey(c.key) ? Mark.WAITING
          : net.runs.containsKey(c.key) ? Mark.TODO : Mark.DONE;
      out.add(new Crumb<>(c.item, c.key, m));
    }
    return out;
  }
}
