package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.drill.DrillOrder;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.drill.Settings;

/** Guided mode's planner.
 *
 *  <p>Given one or more chosen {@link BuildTree}s and a {@link RecipeIndex}, flattens
 *  the builds into crafts keyed by solver key, each counted in recipe runs. Sub-trees
 *  of the same key share one craft, owned by the first tree that reached it.</p>
 *
 *  <p>It also derives {@code accepts} for {@link StepEngine}: an input whose node
 *  carries a member list is fillable by any of those members, not just its own key.</p> */
public final class GuidedPlan<I, R> {

  /** One craft: [made] of [item] via [recipe], per [inputs]. */
  public static final class Craft<I, R> {
    public final Object key;
    public final I item;
    public final R recipe;
    public final long made;
    public final List<Input<I>> inputs;
    public final int depth;
    /** Page of this craft in its tree's step order, offset per goal so each goal's
     *  pages follow the previous goal's. */
    public final int order;

    /** The recipe's category, from the index. */
    public final String category;
    /** A crafting-grid recipe. */
    public final boolean grid;

    public Craft(Object key, I item, R recipe, long made, List<Input<I>> inputs, int depth, int order, String category,
          boolean grid) {
      this.category = category;
      this.grid = grid;
      this.key = key;
      this.item = item;
      this.recipe = recipe;
      this.made = Math.max(1, made);
      this.inputs = Collections.unmodifiableList(new ArrayList<>(inputs));
      this.depth = depth;
      this.order = order;
    }
  }

  /** One input of a craft: its solver key, its item, and the count it takes per run
   *  (the node's need divided by the runs, rounded down). */
  public static final class Input<I> {
    public final Object key;
    public final I item;
    public final long perCraft;

    public Input(Object key, I item, long perCraft) {
      this.key = key;
      this.item = item;
      this.perCraft = perCraft;
    }
  }

  /** Crafts by solver key, in walk order. */
  public final Map<Object, Craft<I, R>> crafts;
  /** Unresolved leaves: items with no chosen recipe, keyed by solver key, in walk order. */
  public final Map<Object, I> frontier;
  /** True while something is left to choose. */
  public final boolean incomplete;
  /** Solver key -> every item key the placed item may legally be.
   *  A plain item is just its own key. */
  public final Map<Object, Set<Object>> accepts;
  /** Solver key -> the variant kinds an input of this key may be. Only keys that
   *  carry variants appear. */
  public final Map<Object, BuildTree.Kinds> kinds;
  /** The first pending item still to choose; null when there is none. */
  public final I toChoose;
  /** The root item of the first tree that needs a choice, else the focused tree's root. */
  public final I targetItem;
  /** Goal keys -> how many of each to craft, summed per key. */
  public final Map<Object, Long> goals;
  /** Craft key -> index of the tree that first pulled it in. */
  public final Map<Object, Integer> goalOf;
  /** Whether this round is planned by item. */
  public final boolean byItem;
  /** Goal key of the focused tree. */
  public final Object target;

  public GuidedPlan(Object target, Map<Object, Craft<I, R>> crafts, Map<Object, I> frontier, I toChoose) {
    this(target, crafts, frontier, toChoose, Collections.emptyMap());
  }

  public GuidedPlan(Object target, Map<Object, Craft<I, R>> crafts, Map<Object, I> frontier, I toChoose,
                     Map<Object, Set<Object>> accepts) {
    this(target, crafts, frontier, toChoose, accepts, null);
  }

  public GuidedPlan(Object target, Map<Object, Craft<I, R>> crafts, Map<Object, I> frontier, I toChoose,
                     Map<Object, Set<Object>> accepts, I targetItem) {
    this(target, crafts, frontier, toChoose, accepts, targetItem,
        Collections.singletonMap(target, 1L), Collections.emptyMap(), false);
  }

  public GuidedPlan(Object target, Map<Object, Craft<I, R>> crafts, Map<Object, I> frontier, I toChoose,
                     Map<Object, Set<Object>> accepts, I targetItem, Map<Object, Long> goals, Map<Object, Integer> goalOf,
                     boolean byItem) {
    this(target, crafts, frontier, toChoose, accepts, targetItem, goals, goalOf, byItem, Collections.emptyMap());
  }

  public GuidedPlan(Object target, Map<Object, Craft<I, R>> crafts, Map<Object, I> frontier, I toChoose,
                     Map<Object, Set<Object>> accepts, I targetItem, Map<Object, Long> goals, Map<Object, Integer> goalOf,
                     boolean byItem, Map<Object, BuildTree.Kinds> kinds) {
    this.kinds = Collections.unmodifiableMap(new LinkedHashMap<>(kinds));
    this.goals = Collections.unmodifiableMap(new LinkedHashMap<>(goals));
    this.goalOf = Collections.unmodifiableMap(new LinkedHashMap<>(goalOf));
    this.byItem = byItem;
    this.targetItem = targetItem;
    this.target = target;
    this.accepts = Collections.unmodifiableMap(new LinkedHashMap<>(accepts));
    this.crafts = Collections.unmodifiableMap(new LinkedHashMap<>(crafts));
    this.frontier = Collections.unmodifiableMap(new LinkedHashMap<>(frontier));
    this.toChoose = toChoose;
    this.incomplete = toChoose != null;
  }

  /** Page offset per goal, so each goal's pages sort after the previous goal's. */
  private static final int PAGES_PER_GOAL = 1_000_000;

  public static <I, R> GuidedPlan<I, R> of(BuildTree<I, R> tree, RecipeIndex<I, R> index, DrillOrder order) {
    return of(Collections.singletonList(tree), Collections.singletonList(1L), 0, index, order, false);
  }

  /**
   * Builds one plan from several trees. trees and counts are read in parallel by index, so counts
   * needs at least trees.size() entries. trees must not be empty: the focus clamp below still
   * reads trees.get(0).
   */
  public static <I, R> GuidedPlan<I, R> of(List<BuildTree<I, R>> trees, List<Long> counts, int focus,
                                           RecipeIndex<I, R> index, DrillOrder order, boolean byItem) {
    /// Per key: the deepest depth seen, its node to craft, and the tree it came from.
    Map<Object, Integer> depth = new LinkedHashMap<>();
    Map<Object, BuildTree.Node<I, R>> made = new LinkedHashMap<>();
    Map<Object, BuildTree<I, R>> madeIn = new LinkedHashMap<>();
    Map<Object, Integer> pageOf = new LinkedHashMap<>();
    /// Owner = first tree to reach the craft
    Map<Object, Integer> goalOf = new LinkedHashMap<>();
    Map<Object, Long> goals = new LinkedHashMap<>();
    Map<Object, I> frontier = new LinkedHashMap<>();
    List<I> toChoose = new ArrayList<>();
    I planning = null;
    // depth and frontier are shared by all trees. mine is fresh for each tree, so each tree's own
    // walk is kept apart before ownership is settled.
    for (int g = 0; g < trees.size(); g++) {
      BuildTree<I, R> tree = trees.get(g);
      // Trees with the same goal key add their counts. For example, 2 and 3 of one key give a goal
      // of 5.
      goals.merge(tree.goalKey(), counts.get(g), Long::sum);
      Map<Object, Integer> pages = tree.steps(order);
      int was = toChoose.size();
      Map<Object, BuildTree.Node<I, R>> mine = new LinkedHashMap<>();
      visit(tree, index, tree.root(), 0, depth, mine, frontier, toChoose);
      // Only a tree whose walk added pending items can name the target item. The first such tree
      // wins.
      if (planning == null && toChoose.size() > was) planning = tree.root().item;
      for (var e : mine.entrySet()) {
        // A key already owned by an earlier tree keeps that tree's node, page and goal index.
        // Depth still reflects the deepest sighting in any tree.
        if (made.containsKey(e.getKey())) continue;
        made.put(e.getKey(), e.getValue());
        madeIn.put(e.getKey(), tree);
        goalOf.put(e.getKey(), g);
        Integer page = pages.get(e.getKey());
        /// Unpaged keys sort last
        pageOf.put(e.getKey(), page == null ? Integer.MAX_VALUE : page + g * PAGES_PER_GOAL);
      }
    }

    Map<Object, Craft<I, R>> crafts = new LinkedHashMap<>();
    Map<Object, Set<Object>> accepts = new LinkedHashMap<>();
    Map<Object, BuildTree.Kinds> kinds = new LinkedHashMap<>();
    /// Inputs that have no kinds in at least one craft; these get no kinds at all.
    Set<Object> plain = new HashSet<>();
    /// Kinds per tree, computed once per tree and only when variants are on.
    Map<BuildTree<I, R>, Map<BuildTree.Node<I, R>, BuildTree.Kinds>> kindsOf = new IdentityHashMap<>();
    for (var e : made.entrySet()) {
      BuildTree.Node<I, R> n = e.getValue();
      BuildTree<I, R> tree = madeIn.get(e.getKey());
      Map<BuildTree.Node<I, R>, BuildTree.Kinds> tk = kindsOf.computeIfAbsent(tree,
          t -> Settings.useVariants ? t.kinds() : Collections.emptyMap());
      R r = tree.chosen(n);
      long per = index.made(r);
      /// Runs needed to cover the node's need, rounded up.
      long runs = (n.need + per - 1) / per;
      List<Input<I>> ins = new ArrayList<>();
      for (BuildTree.Node<I, R> c : tree.inputs(n)) {
        I it = tree.face(c, 0);
        Object k = index.key(it);
        // The per-run count is floored. For example, a child need of 7 over 3 runs gives 2, and
        // the remainder is dropped.
        ins.add(new Input<>(k, it, c.need / runs));
        accept(accepts, k, acceptedBy(tree, index, c, k));
        /// A slot's kinds live on its first input.
        List<BuildTree.Node<I, R>> pick = c.slot() ? tree.inputs(c) : Collections.emptyList();
        BuildTree.Kinds v = tk.get(pick.isEmpty() ? c : pick.get(0));
        // Marking the key plain here removes its kinds later, even if another craft gave it kinds.
        if (v == null) { plain.add(k); continue; }
        // When several crafts give kinds for the same key, the first one seen wins.
        kinds.putIfAbsent(k, v);
      }
      // Every key in made also has a depth and a page: visit records a depth before it adds a
      // node, and the merge loop sets a page for each key.
      crafts.put(e.getKey(), new Craft<>(e.getKey(), n.item, r, per, ins, depth.get(e.getKey()), pageOf.get(e.getKey()),
          index.category(r), index.grid(r)));
    }
    // A key that one tree crafts but another leaves unresolved is not kept as frontier.
    frontier.keySet().removeAll(crafts.keySet());
    kinds.keySet().removeAll(plain);
    /// The focused tree, clamped into range, names the target.
    BuildTree<I, R> ft = trees.get(Math.max(0, Math.min(focus, trees.size() - 1)));
    I focused = ft.root().item;
    /// The first tree needing a choice names the target item.
    return new GuidedPlan<>(ft.goalKey(), crafts, frontier, toChoose.isEmpty() ? null : toChoose.get(0),
        accepts, planning != null ? planning : focused, goals, goalOf, byItem, kinds);
  }

  /** The keys an input may be filled with: its own key, plus the node's members when
   *  variants are on or the node carries no badge. */
  private static <I, R> Set<Object> acceptedBy(BuildTree<I, R> tree, RecipeIndex<I, R> index,
                                               BuildTree.Node<I, R> c, Object k) {
    Set<Object> ok = new LinkedHashSet<>();
    ok.add(k);
    List<I> members = c.accepts();
    // The badge is read only when members exist. A first badge value of 0 counts the same as
    // having no badge.
    int[] b = members == null ? null : tree.badge(c);
    if (members != null && (Settings.useVariants || b == null || b[0] == 0))
      for (I a : members) if (a != null) ok.add(index.key(a));
    return ok;
  }

  /** Intersect into a key's accept set — recorded at its first claimant, narrowed
   *  by every later one. */
  private static void accept(Map<Object, Set<Object>> accepts, Object k, Set<Object> ok) {
    // Every set passed in comes from acceptedBy and contains k, so narrowing never drops k and
    // never empties the set. The first set is kept and changed in place.
    Set<Object> was = accepts.get(k);
    if (was == null) accepts.put(k, ok);
    else was.retainAll(ok);
  }

  /// Walks the tree, recording depth, chosen nodes and the frontier; a slot descends
  /// into its first input.
  private static <I, R> void visit(BuildTree<I, R> tree, RecipeIndex<I, R> index, BuildTree.Node<I, R> n,
                                   int d, Map<Object, Integer> depth, Map<Object, BuildTree.Node<I, R>> made,
                                   Map<Object, I> frontier, List<I> toChoose) {
    // A loading node leaves no trace: no depth, no craft and no frontier entry.
    if (n.loading()) return;
    // A slot passes through to its first input at the same depth. A slot with no inputs falls
    // through and is handled as an ordinary node.
    if (n.slot() && !tree.inputs(n).isEmpty()) { visit(tree, index, tree.inputs(n).get(0), d, depth, made, frontier, toChoose); return; }
    // The root is keyed by the tree's goal key rather than its item's key, so goal and craft keys
    // line up.
    Object k = n == tree.root() ? tree.goalKey() : index.key(n.item);
    Integer was = depth.get(k);
    if (was == null || d > was) depth.put(k, d);
    if (tree.chosen(n) == null) {
      frontier.putIfAbsent(k, n.item);
      // Children of an unchosen node are not walked. The same item can be added more than once
      // across nodes and trees.
      if (tree.pending(n)) toChoose.add(n.item);
      return;
    }
    // Within one walk, the first node reached for a key is the one that gets crafted.
    made.putIfAbsent(k, n);
    for (BuildTree.Node<I, R> c : tree.inputs(n)) visit(tree, index, c, d + 1, depth, made, frontier, toChoose);
  }
}
