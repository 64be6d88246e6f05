package net.pelsator.anrro.builder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.pelsator.anrro.drill.DrillCursor;
import net.pelsator.anrro.drill.DrillOrder;
import net.pelsator.anrro.drill.FollowPolicy;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.drill.Settings;

/**
 * A proposed build: a tree of recipe choices that would craft one output.
 *
 * <p>Item nodes hold the recipes that make them; an item with several
 * recipes has one row per recipe beneath it, and each row's children are that
 * recipe's inputs. Picking a recipe per item turns the tree into a plan; the
 * picks and rule-outs live in {@link Choices}.</p>
 *
 * @param <I> the item type (must have value {@code equals} and {@code hashCode})
 * @param <R> the recipe type
 */
public final class BuildTree<I, R> {

    /** Reads the recipes of one item. Has to be cheap to repeat. */
    public interface Recipes<I, R> {
        /** Every recipe option that makes {@code item}, or null while they are still loading. */
        List<Option<I, R>> options(I item, Object key, boolean target);

        /**
         * Same, told how deep below the root the item sits. Ignores the depth
         * by default.
         */
        default List<Option<I, R>> options(I item, Object key, boolean target, int depth) {
            // Callers that pass a depth land here, so an implementation that ignores depth only
            // needs the three-argument form.
            return options(item, key, target);
        }
    }

    /**
     * The default recipe source: the policy's tree recipes of each item, each
     * with the signature that names it for a rule. Recipes without inputs, or
     * repeating a signature already read, are skipped.
     */
    public static <I, R> BiFunction<I, Boolean, List<Option<I, R>>> reader(FollowPolicy<I, R> policy, Function<R, String> signature, Function<I, String> itemId) {
        // The tree view of the policy is taken once, and the index read from it. Every call of the
        // returned function reuses both.
        FollowPolicy<I, R> p = policy.tree();
        RecipeIndex<I, R> index = p.index();
        return (item, target) -> {
            List<Option<I, R>> out = new ArrayList<>();
            List<String> sigs = new ArrayList<>();
            // The root asks with target true and reads the policy's target recipes; every other
            // item reads the follow recipes.
            for (R r : target ? p.target(item) : p.follow(item)) {
                Map<Object, Object[]> ins = distinct(index, r, itemId);
                if (ins.isEmpty()) continue;
                // The first recipe with a given signature wins, so this reader gives each
                // signature at most one option per item.
                String s = signature.apply(r);
                if (sigs.contains(s)) continue; // same shape, one choice
                sigs.add(s);
                out.add(new Option<>(r, ins, s));
            }
            return out;
        };
    }

    /** One recipe as a tree option, with its inputs grouped per distinct item. */
    public static final class Option<I, R> {
        final R recipe;
        final Map<Object, Object[]> inputs; // key -> {item, per-craft, itemId} or {item, per-craft, itemId, members, ids, slotId}
        final String sig;
        Option(R recipe, Map<Object, Object[]> inputs, String sig) {
            this.recipe = recipe;
            this.inputs = inputs;
            this.sig = sig;
        }
    }

    private final Recipes<I, R> recipes;
    private final String pin;
    private final Object goal;

    /** How items and machines are named in labels. */
    public interface Names<I, R> {
        String item(I item);

        /** What runs {@code r}, for a label. */
        String machine(R r);
    }

    // A node is an item (alt -1), or one recipe row of its owner (alt >= 0),
    // or a node grouping rows by mod (mod set). `need` counts whole items.
    // `parent` is re-tied when rows or slot members are grouped.
    public static final class Node<I, R> {
        public final I item;
        public final long need;
        public Node<I, R> parent;
        public final int alt;               // which of owner's options, -1 for an item
        public final Node<I, R> owner;
        public List<R> options;             // every option this node carries
        List<Map<Object, Object[]>> optionInputs;
        final String id;
        final Object key;                   // value identity of item: the grouping basis
        List<String> sigs;                  // signature of options[i]: its stable name
        boolean loaded = true;              // options filled in yet?
        List<Node<I, R>> children;
        // a slot accepts any of these
        List<I> members;
        List<String> memberIds;
        List<Node<I, R>> memberNodes;       // one node per member, the groups read off these
        int member = -1;                    // index among its slot's members, for a member node
        List<Node<I, R>> group;             // the member nodes a group stands for
        int base = -1;                      // the member picked by default when several are open
        String branch;                      // the mod this subtree keeps to, if it keeps to one
        public String mod;                  // the mod whose recipe rows this node groups
        List<Node<I, R>> alts;              // an item's recipe rows, in drawn order
        Node(I item, long need, Node<I, R> parent, int alt, Node<I, R> owner, List<R> options, List<Map<Object, Object[]>> optionInputs, String id, Object key, List<String> sigs) {
            this.item = item;
            this.need = need;
            this.parent = parent;
            this.alt = alt;
            // An item node and a mod group pass no owner and so own themselves, which lets
            // n.owner.loaded and n.owner.options read the node's own fields.
            this.owner = owner != null ? owner : this;
            this.options = options;
            this.optionInputs = optionInputs;
            this.id = id;
            this.key = key;
            this.sigs = sigs;
        }

        String sig() {
            // A row's own sigs list is empty; its signature is read from the owner at the row's
            // index.
            return alternative() ? owner.sigs.get(alt) : null;
        }

        public boolean alternative() {
            return alt >= 0;
        }

        public boolean isItem() {
            return !alternative() && mod == null;
        }

        /** The group node that stands for one mod's options. */
        public boolean modNode() {
            return mod != null;
        }

        /** An input that any of several items can fill. */
        public boolean slot() {
            return members != null;
        }

        /** A concrete row of some slot, the kind a choice is made on. */
        public boolean member() {
            return member >= 0;
        }

        /** Everything a slot can stand for, in order. */
        public List<I> accepts() {
            return members == null ? null : Collections.unmodifiableList(members);
        }

        /** A node standing for several members of one slot. */
        public boolean group() {
            return group != null;
        }

        /** An item with no recipes. Nothing under it to check. */
        public boolean leaf() {
            // A node still loading is not a leaf, even though its options stay empty until fill
            // runs.
            return isItem() && !slot() && !group() && loaded && options.isEmpty();
        }

        /** Whether recipes under this node are still awaited. */
        public boolean loading() {
            if (slot()) {
                // A slot's own loaded flag stays set; whether it is loading comes only from its
                // members.
                for (Node<I, R> m : memberNodes) if (m.loading()) return true;
                return false;
            }

            // A group's members report loading through their slot, so the group itself never does.
            if (group()) return false;
            return isItem() && !loaded;
        }

        public R recipe() {
            return alternative() ? owner.options.get(alt) : null;
        }

        @Override
        public String toString() {
            return alternative() ? "#" + recipe() : String.valueOf(item);
        }
    }

    // One undoable change: the main entry, an optional second one, and any
    // further entries it touched.
    private static final class Step<I, R> {
        String id;
        Choices.Entry before, after;
        String id2;                       // the member's own entry, when the change also set it
        Choices.Entry before2, after2;
        final List<String> ids = new ArrayList<>();
        final List<Choices.Entry> befores = new ArrayList<>();
        final List<Choices.Entry> afters = new ArrayList<>();
        Node<I, R> at;                    // where focus sat before this change
        String label;                     // what undo calls what it took back
    }

    /**
     * Item nodes whose recipes were still loading when built, in the order they were met; adopt
     * drains this list.
     */
    private final List<Node<I, R>> unloaded = new ArrayList<>();
    // replaced whenever the tree's shape changes; the memos below key on it
    private Object shape = new Object();
    // what every recipe reads as: its category, how much it makes, and what
    // the family and mod rules read
    private final RecipeIndex<I, R> index;
    private final Function<R, String> signature;
    private final Function<I, String> itemId;
    private final Choices choices;
    private final Names<I, R> names;
    private final boolean groupByMod;
    private final BaseRule<I> known;
    private final BaseRule<I> search;     // null to skip the search
    /**
     * Crafts per item key for the grouping rules. Only complete answers are stored, so a lookup
     * still loading is asked again.
     */
    private final Map<Object, List<BaseRule.Made<I>>> made = new HashMap<>();

    private final Node<I, R> root;
    private Node<I, R> focus;
    private Node<I, R> trail;            // where up came from; down goes back to it
    private final List<Step<I, R>> history = new ArrayList<>();
    private final List<Step<I, R>> redo = new ArrayList<>();
    public static final int SEARCH = 1 << 20;   // depth passed when reading recipes for a grouping search
    private String preselecting;
    private boolean preselected;

    /** Whether a preselect picked the root's recipe since this was last asked; asking clears it. */
    public boolean preselected() {
        boolean was = preselected;
        preselected = false;
        return was;
    }

    public BuildTree(FollowPolicy<I, R> policy, I target, Function<R, String> signature, Function<I, String> itemId, Choices choices, Names<I, R> names) {
        this(policy, target, signature, itemId, choices, names, null);
    }

    public BuildTree(FollowPolicy<I, R> policy, I target, Function<R, String> signature, Function<I, String> itemId, Choices choices, Names<I, R> names, Recipes<I, R> recipes) {
        this(policy, target, signature, itemId, choices, names, recipes, null);
    }

    public BuildTree(FollowPolicy<I, R> policy, I target, Function<R, String> signature, Function<I, String> itemId, Choices choices, Names<I, R> names, Recipes<I, R> recipes, BaseRule<I> search) {
        this(policy, target, signature, itemId, choices, names, recipes, search, 1L);
    }

    /** @param count how many of {@code target} to build, at least one. */
    public BuildTree(FollowPolicy<I, R> policy, I target, Function<R, String> signature, Function<I, String> itemId, Choices choices, Names<I, R> names, Recipes<I, R> recipes, BaseRule<I> search, long count) {
        this(policy, target, signature, itemId, choices, names, recipes, search, count, null, null);
    }

    /**
     * @param pin the signature the root's recipe must have, or null for any.
     * @param goal the key {@link #goalKey} reports in place of the root's, or null.
     */
    public BuildTree(FollowPolicy<I, R> policy, I target, Function<R, String> signature, Function<I, String> itemId, Choices choices, Names<I, R> names, Recipes<I, R> recipes, BaseRule<I> search, long count, String pin, Object goal) {
        this.pin = pin;
        this.goal = goal;
        this.index = policy.index();
        this.signature = signature;
        this.itemId = itemId;
        this.choices = choices;
        this.names = names;
        // Read once, so a tree keeps the grouping it was built with even if the setting changes
        // later.
        this.groupByMod = Settings.groupByMod;
        this.known = new KnownBase<>(index::family, index::itemMod);
        this.search = search;
        if (recipes == null) {
            var read = reader(policy, signature, itemId);
            // The default reader ignores the key and looks the item up by itself.
            recipes = (item, key, t) -> read.apply(item, t);
        }

        this.recipes = recipes;
        // A count below one still builds one.
        root = node(target, Math.max(1L, count), null, itemId.apply(target));
        // The tree opens on the first pending choice, or on the root when there is none yet.
        setFocus(firstToChoose());
    }

    /**
     * Fills the nodes whose recipes have arrived, in the order they were met.
     * A node still loading waits again. Returns whether the tree grew.
     */
    public boolean adopt() {
        boolean grew = false;
        // fill only sets options and clears children; it builds no nodes, so nothing is added to
        // unloaded while this loop runs.
        var it = unloaded.iterator();
        while (it.hasNext()) {
            Node<I, R> n = it.next();
            // The node is asked with its depth as it sits now. parent == null marks the root,
            // which asks as the target.
            var o = recipes.options(n.item, n.key, n.parent == null, depth(n));
            if (o == null) continue; // still loading
            fill(n, o);
            // A node leaves the queue only once it has been filled.
            it.remove();
            grew = true;
        }

        // A slot is grouped only once none of its members is still loading.
        var gt = ungrouped.iterator();
        while (gt.hasNext()) {
            Node<I, R> sl = gt.next();
            // group may still return false while the search waits; the slot then stays queued for
            // the next call.
            if (!sl.loading() && group(sl)) {
                gt.remove();
                grew = true;
            }
        }

        // A new shape object makes every plan and view memo stale on its next read.
        if (grew) shape = new Object();

        // a preselect waits for the root's options
        if (preselecting != null && root.loaded) applyPreselect();
        return grew;
    }

    /** Picks the root's recipes of the given category, once the options arrive. */
    public void preselect(String category) {
        if (category == null || pin != null) return; // a pin already decides it
        // The category is remembered until the root's options arrive. A later call replaces a
        // category not yet applied.
        preselecting = category;
        if (root.loaded) applyPreselect();
    }

    private void applyPreselect() {
        String cat = preselecting;
        // Cleared first, so one preselect is applied at most once.
        preselecting = null;
        Choices.Entry e = choices.get(root.id);
        Set<String> out = e == null ? Collections.emptySet() : e.ruledOut;
        List<String> in = new ArrayList<>();
        for (int i = 0; i < root.options.size(); i++) {
            String sig = root.sigs.get(i);
            if (cat.equals(index.category(root.options.get(i))) && !out.contains(sig)) in.add(sig);
        }

        // When no open recipe has that category, nothing is stored and preselected stays false.
        if (in.isEmpty()) return;
        if (e != null && e.recipe != null && in.contains(e.recipe)) return; // already a kept pick

        // rule-outs are kept; several matching recipes leave the pick open
        choices.put(root.id, new Choices.Entry(Choices.Mark.CHECK, in.size() == 1 ? in.get(0) : "", out));
        preselected = true;
    }

    /** Drops the memos after the recipe rules changed. */
    public void rulesChanged() {
        // Only the memos are dropped; options already filled in stay as they are.
        shape = new Object();
    }

    /** Whether some node's recipes are still being looked up, or a slot still waits to be grouped. */
    public boolean loading() {
        return !unloaded.isEmpty() || !ungrouped.isEmpty();
    }

    /** The goal key when one was given, the root's key otherwise. */
    public Object goalKey() {
        return goal != null ? goal : root.key;
    }

    /** The signature the tree is pinned to, or null when the root is open to any recipe. */
    public String pin() {
        return pin;
    }

    public Node<I, R> root() {
        return root;
    }

    public Node<I, R> focus() {
        return focus;
    }

    // --- structure ---

    /**
     * A node's children: the inputs of its recipe when it has one, or one row
     * per recipe it can be.
     */
    public List<Node<I, R>> children(Node<I, R> n) {
        // Until the owner's options arrive, no children are built and nothing is memoized, so a
        // later call builds them.
        if (!n.owner.loaded) return Collections.emptyList();
        if (n.children == null) {
            List<Node<I, R>> out = new ArrayList<>();
            if (n.alternative()) {
                addInputs(n.owner, n.alt, n, out);
            } else if (n.options.size() == 1) {
                addInputs(n, 0, n, out);
            } else if (n.options.size() > 1) {
                // one row per recipe, grouped by machine in order of the first
                // recipe each machine runs
                Map<String, List<Integer>> machines = new LinkedHashMap<>();
                // For example, categories A, B, A give rows for options 0, 2, 1: each machine's
                // rows stay together, and machines appear in order of first use.
                for (int i = 0; i < n.options.size(); i++) {
                    machines.computeIfAbsent(index.category(n.options.get(i)), k -> new ArrayList<>()).add(i);
                }

                List<Node<I, R>> alts = new ArrayList<>();
                for (List<Integer> m : machines.values()) {
                    for (int i : m) {
                        // Rows share the item's id, key and need. Their own option lists are empty
                        // because they read through their owner.
                        alts.add(new Node<>(n.item, n.need, n, i, n, Collections.emptyList(), Collections.emptyList(), n.id, n.key, Collections.emptyList()));
                    }
                }
                // alts keeps this machine order; modNodes may replace it with its grouped order.
                n.alts = alts;
                out.addAll(groupByMod ? modNodes(n, alts) : alts);
            }

            n.children = out;
        }
        return Collections.unmodifiableList(n.children);
    }

    /**
     * The rows grouped by the mod each recipe is in, one node per group. The
     * rows keep their owner, their index and their place in the choices, so
     * the signatures mean the same with or without the grouping. One mod is
     * no grouping at all, so the rows are all there is.
     */
    private List<Node<I, R>> modNodes(Node<I, R> n, List<Node<I, R>> alts) {
        Map<String, List<Node<I, R>>> byMod = new LinkedHashMap<>();
        byMod.put(VANILLA, new ArrayList<>()); // vanilla first, however the options came
        for (Node<I, R> a : alts) {
            String m = index.recipeMod(a.recipe());
            // A recipe with no mod is counted as vanilla.
            byMod.computeIfAbsent(m == null ? VANILLA : m, k -> new ArrayList<>()).add(a);
        }

        // This drops the vanilla bucket when no recipe landed in it.
        byMod.values().removeIf(List::isEmpty);
        // With a single mod, the rows stay under the item and their parent is left unchanged.
        if (byMod.size() < 2) return alts;

        List<Node<I, R>> out = new ArrayList<>();
        List<Node<I, R>> drawn = new ArrayList<>();
        for (var e : byMod.entrySet()) {
            drawn.addAll(e.getValue());
            // A mod group passes no owner and so owns itself. Its mod field is what keeps isItem
            // false.
            Node<I, R> g = new Node<>(n.item, n.need, n, -1, null, Collections.emptyList(), Collections.emptyList(), n.id, n.key, Collections.emptyList());
            g.mod = e.getKey();
            g.children = new ArrayList<>(e.getValue());
            for (Node<I, R> a : e.getValue()) a.parent = g;
            out.add(g);
        }

        n.alts = drawn; // the rows in grouped order
        return out;
    }

    /** The mod whose recipe a node is: its own row's, or its group's. */
    public String modOfRecipe(Node<I, R> n) {
        if (n.modNode()) return n.mod;
        return n.alternative() ? index.recipeMod(n.recipe()) : null;
    }

    /** Adds the inputs that recipe {@code option} of {@code item} calls for, grouped and counted. */
    private void addInputs(Node<I, R> item, int option, Node<I, R> parent, List<Node<I, R>> out) {
        R r = item.options.get(option);
        // Whole crafts, rounded up. For example, a need of 5 from a recipe that makes 4 gives 2
        // crafts, and a need of 8 also gives 2.
        long crafts = (item.need + index.made(r) - 1) / index.made(r);
        // an upgrade recipe of a pinned root may take the root item itself
        boolean upgrade = item == root && pin != null && index.upgrade(r);
        for (Object[] e : item.optionInputs.get(option).values()) {
            // Grouping keeps equal items together, so one count per entry.
            long need = crafts * (Integer) e[1];
            // Entries longer than three fields are slots, whose members get nodes of their own
            // under the slot.
            out.add(e.length > 3 ? slot((List<I>) e[3], (List<String>) e[4], (String) e[5], need, parent)
                    : node((I) e[0], need, parent, (String) e[2], upgrade));
        }
    }

    /** True when another recipe of this row's owner runs in the same machine. */
    private boolean sharesMachine(Node<I, R> a) {
        String cat = index.category(a.recipe());
        int k = 0;
        for (R r : a.owner.options) {
            if (cat.equals(index.category(r))) k++;
        }
        // k counts the row's own recipe too, so above one means another recipe shares the machine.
        return k > 1;
    }

    /** Machine of a row, for rows that run one; null for everything else. */
    public String machine(Node<I, R> n) {
        return n.alternative() ? index.category(n.recipe()) : null;
    }

    // ---- the memos ----

    /** One plan at a time: rebuilt when the marks or the shape change. */
    private final class PlanState {
        final Map<String, Choices.Entry> snap;
        final Object shape;
        final Map<Node<I, R>, Integer> chosen = new IdentityHashMap<>();  // pick() per node
        final Map<Node<I, R>, Integer> picked = new IdentityHashMap<>();  // pickMember() per slot
        final Map<Node<I, R>, Boolean> open = new IdentityHashMap<>();    // openFrom() per node
        final Map<DrillOrder, Map<Object, Integer>> steps = new EnumMap<>(DrillOrder.class);
        List<Node<I, R>> plan;
        Set<Node<I, R>> inPlan;
        Set<Node<I, R>> underMark; // plan nodes with a member or a saved entry beneath them
        List<Object[]> frontier;
        int remaining = -1;
        Node<I, R> next;
        boolean nextKnown;
        Set<Node<I, R>> openChoices; // plan nodes still pending

        /**
         * snap and shape are compared by identity in ps, so any new snapshot or shape starts an
         * empty memo.
         */
        PlanState(Map<String, Choices.Entry> snap, Object shape) {
            this.snap = snap;
            this.shape = shape;
        }
    }

    private final class ViewState {
        final PlanState plan;
        final Node<I, R> focus;
        final boolean hide, rest, ghost;
        final Set<Node<I, R>> path = Collections.newSetFromMap(new IdentityHashMap<>());
        final Map<Node<I, R>, List<Node<I, R>>> shown = new IdentityHashMap<>();
        final Map<Node<I, R>, Boolean> visible = new IdentityHashMap<>(), pick = new IdentityHashMap<>();
        List<Node<I, R>> todo;

        ViewState(PlanState plan, Node<I, R> focus, boolean hide, boolean rest) {
            this.plan = plan;
            this.focus = focus;
            this.hide = hide;
            this.rest = rest;
            // Ghost is copied so that vs can tell when it flips.
            this.ghost = BuildTree.this.ghost;
            // While resting, no focus path is recorded, so nothing is shown just for lying on it.
            if (!rest) {
                for (Node<I, R> x = focus; x != null; x = x.parent) path.add(x);
            }
        }
    }

    private PlanState ps() {
        Map<String, Choices.Entry> snap = choices.snapshot();
        // An equal snapshot that is a different object still starts a fresh memo.
        if (planState == null || planState.snap != snap || planState.shape != shape) {
            planState = new PlanState(snap, shape);
        }
        return planState;
    }

    private PlanState planState;

    private ViewState vs() {
        PlanState p = ps();
        // The view memo hangs off one plan memo; a new plan, focus or display flag rebuilds it.
        if (viewState == null || viewState.plan != p || viewState.focus != focus || viewState.hide != hideConfirmed || viewState.rest != resting || viewState.ghost != ghost) {
            viewState = new ViewState(p, focus, hideConfirmed, resting);
        }
        return viewState;
    }

    private ViewState viewState;

    /** The drawing memo; only valid until anything else is touched. */
    public Object view() {
        return vs();
    }

    /** The current plan memo. */
    public Object planState() {
        return ps();
    }

    // --- marks ---

    /** Mark of the recipe or item a node represents. */
    public Choices.Mark mark(Node<I, R> n) {
        if (n.member()) {
            Node<I, R> s = slotOf(n);
            // Being ruled out beats being picked. A member that is neither ruled out nor picked
            // shows clear.
            if (ruledOut(s).contains(s.memberIds.get(n.member))) return Choices.Mark.CROSS;
            if (pickedMember(s) != n.member) return Choices.Mark.CLEAR; // one of a slot, never two
            // A picked member takes its own item mark: crossed when its own entry says so, or when
            // it has no entry and its item is basic.
            return itemMark(n) == Choices.Mark.CROSS ? Choices.Mark.CROSS : Choices.Mark.CHECK;
        }

        if (n.group()) {
            if (!inputs(n).isEmpty()) return Choices.Mark.CHECK; // the member that covers them

            // marked off as a whole, or not at all
            for (Node<I, R> m : n.group) if (mark(m) != Choices.Mark.CROSS) return Choices.Mark.CLEAR;

            return Choices.Mark.CROSS;
        }

        if (n.modNode()) {
            // A mod group's parent is the item whose rows it holds.
            int r = chosenIndex(n.parent);
            boolean allOut = true;
            for (Node<I, R> c : children(n)) {
                // Holding the chosen row checks the whole mod group.
                if (c.alt == r) return Choices.Mark.CHECK;
                allOut &= mark(c) == Choices.Mark.CROSS;
            }

            return allOut ? Choices.Mark.CROSS : Choices.Mark.CLEAR;
        }
        if (n.alternative()) {
            Node<I, R> o = n.owner;
            if (ruledOut(o).contains(n.sig())) return Choices.Mark.CROSS;
            return chosenIndex(o) == n.alt ? Choices.Mark.CHECK : Choices.Mark.CLEAR;
        }
        else if (n.leaf() || n.loading()) return null; // nothing to decide about it yet
        return itemMark(n);
    }

    /**
     * true for a cross shown beside a pick: a recipe, mod group, member group
     * or member ruled out while something else at that choice is used.
     */
    public boolean outBesidePick(Node<I, R> n) {
        if (n.alternative()) return mark(n) == Choices.Mark.CROSS && chosenIndex(n.owner) >= 0;
        if (n.modNode()) return mark(n) == Choices.Mark.CROSS && chosenIndex(n.parent) >= 0;
        if (n.group()) return mark(n) == Choices.Mark.CROSS && pickedMember(slotOf(n)) >= 0;

        // A member has no cross of its own here; being ruled out of its slot is what counts.
        if (n.member()) return neverUsed(n) && pickedMember(slotOf(n)) >= 0;
        return false;
    }

    /** true for a member ruled out of its slot. */
    public boolean neverUsed(Node<I, R> n) {
        if (!n.member()) return false;
        Node<I, R> s = slotOf(n);
        return ruledOut(s).contains(s.memberIds.get(n.member));
    }

    /**
     * true once nothing about a node still needs attention: the root, a node
     * still loading, a plain leaf, a non-item, or an item with a saved entry
     * or a marked node beneath it in the plan.
     */
    public boolean decided(Node<I, R> n) {
        // These are checked before the plan test, so they count as decided even off the plan.
        if (n == root || n.loading() || n.leaf() && !n.member()) return true;
        if (preview(n)) return false; // off the plan: nothing there is checked yet
        // On the plan, rows, mod groups, members and leaves need nothing more; a group falls
        // through to its slot.
        if (!n.isItem() || n.member() || n.leaf()) return true;
        if (n.group()) return decided(slotOf(n));
        // An item counts as decided once it has an entry of its own or something marked beneath
        // it.
        return ps().snap.get(n.id) != null || underMark(n);
    }

    /** true for a node with a member or a saved entry beneath it in the plan. */
    private boolean underMark(Node<I, R> n) {
        PlanState p = ps();
        if (p.underMark == null) {
            p.underMark = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Node<I, R> x : plan()) {
                // The root and unmarked plain items add nothing. Members and items with an entry
                // mark their ancestors, not themselves.
                if (x == root || !x.member() && p.snap.get(x.id) == null) continue;
                // add returns false at an ancestor already marked, so each chain above is walked
                // only once.
                for (Node<I, R> y = x.parent; y != null && p.underMark.add(y); y = y.parent) {
                }
            }
        }
        return p.underMark.contains(n);
    }

    private Choices.Mark itemMark(Node<I, R> n) {
        if (n == root) return Choices.Mark.CHECK;
        // under a recipe taken as is, nothing to assess
        if (n.parent != null && stoppedRecipe(n.parent)) return Choices.Mark.CROSS;

        Choices.Entry e = ps().snap.get(n.id);
        if (e != null) return e.mark;
        if (n.slot()) {
            // A slot with no entry is checked when any member is not basic, and crossed when every
            // member is basic.
            for (I m : n.members) if (!index.basic(m)) return Choices.Mark.CHECK;
            return Choices.Mark.CROSS;
        }
        // With no entry, a basic item is crossed and anything else is checked.
        return index.basic(n.item) ? Choices.Mark.CROSS : Choices.Mark.CHECK;
    }

    private Set<String> ruledOut(Node<I, R> item) {
        Choices.Entry e = ps().snap.get(item.id);
        return e == null ? Collections.emptySet() : e.ruledOut;
    }

    /** Recipe chosen for this item, or null. */
    public R chosen(Node<I, R> n) {
        int i = chosenIndex(n);
        return i < 0 ? null : n.options.get(i);
    }

    /** Index into n.options of the chosen recipe, or -1. */
    private int chosenIndex(Node<I, R> n) {
        // Rows, mod groups, leaves and slots have no recipe index of their own.
        if (!n.isItem() || n.leaf() || n.slot()) return -1;
        PlanState p = ps();
        Integer i = p.chosen.get(n);
        if (i == null) p.chosen.put(n, i = pick(n, p.snap));
        return i;
    }

    private int pick(Node<I, R> n, Map<String, Choices.Entry> snap) {
        // Only a checked item gets a recipe; a cross means the item is taken as it is.
        if (itemMark(n) != Choices.Mark.CHECK) return -1;
        // a pinned root keeps only the pinned recipe
        if (pin != null && n == root) return n.options.isEmpty() ? -1 : 0;
        // A single non-modifier recipe is used without asking. A lone modifier recipe still needs
        // a saved pick, because prefill never offers modifiers.
        if (n.options.size() == 1 && !index.modifier(n.options.get(0))) return 0;

        Choices.Entry e = snap.get(n.id);
        Set<String> out = e == null ? Collections.emptySet() : e.ruledOut;

        // a saved recipe counts unless it was ruled out since
        if (e != null && e.recipe != null) {
            if (e.recipe.isEmpty()) return -1; // explicitly left open
            // The saved signature is looked up afresh, so it still counts after options are
            // filtered, as long as it is among them.
            int i = n.sigs.indexOf(e.recipe);
            if (i >= 0 && !out.contains(e.recipe)) return i;
        }

        return prefill(n, out);
    }

    // The default before anyone is asked. Under a mod branch: the one vanilla
    // recipe, else the one recipe of the branch's mod. Otherwise the one
    // recipe of the item's own mod, else the one recipe left open. More than
    // one candidate asks instead.
    private int prefill(Node<I, R> n, Set<String> ruledOut) {
        // Modifier recipes and ruled-out signatures are never defaulted.
        List<Integer> open = new ArrayList<>();
        for (int i = 0; i < n.options.size(); i++) {
            if (!ruledOut.contains(n.sigs.get(i)) && !index.modifier(n.options.get(i))) open.add(i);
        }

        // Under a branch, vanilla recipes come before the branch mod's. For example, two open
        // vanilla recipes and one branch recipe leave the pick to the person.
        if (n.branch != null) {
            List<Integer> vanilla = new ArrayList<>(), branch = new ArrayList<>();
            for (int i : open) {
                String m = index.recipeMod(n.options.get(i));
                if (VANILLA.equals(m)) vanilla.add(i);
                else if (n.branch.equals(m)) branch.add(i);
            }

            List<Integer> first = vanilla.isEmpty() ? branch : vanilla;
            // When neither vanilla nor the branch mod has an open recipe, the item's own mod
            // decides below.
            if (!first.isEmpty()) return first.size() == 1 ? first.get(0) : -1;
        }

        String mod = index.itemMod(n.item);
        List<Integer> own = new ArrayList<>();
        if (mod != null) {
            for (int i : open) if (mod.equals(index.recipeMod(n.options.get(i)))) own.add(i);
        }

        // For example, with open recipes from two mods, one of them the item's own, that one is
        // taken.
        if (own.size() == 1) return own.get(0);
        // If none is of the item's own mod, a single open recipe is taken; two or more own-mod
        // recipes ask instead.
        return own.isEmpty() && open.size() == 1 ? open.get(0) : -1;
    }

    /** Other item keys that could stand in for a node, per slot member, and the amount they cover. */
    public static final class Kinds {
        public final long perOne;
        public final List<Set<Object>> others;

        public Kinds(long perOne, List<Set<Object>> others) {
            // A zero or negative amount is raised to one.
            this.perOne = Math.max(1, perOne);
            this.others = Collections.unmodifiableList(new ArrayList<>(others));
        }
    }

    /**
     * For each plan node, the other item keys that the unpicked members of a
     * slot above it would need in its place, when their recipes share the
     * picked member's shape. Read off the plan, so it follows the choices.
     */
    public Map<Node<I, R>, Kinds> kinds() {
        Map<Node<I, R>, Map<Integer, Set<Object>>> found = new IdentityHashMap<>();
        Map<Node<I, R>, Long> per = new IdentityHashMap<>();
        // The walk starts at the root and follows the chosen inputs only.
        kindsUnder(root, found, per);
        Map<Node<I, R>, Kinds> out = new IdentityHashMap<>();
        for (var e : found.entrySet()) {
            out.put(e.getKey(), new Kinds(per.get(e.getKey()), new ArrayList<>(e.getValue().values())));
        }

        return out;
    }

    private void kindsUnder(Node<I, R> n, Map<Node<I, R>, Map<Integer, Set<Object>>> found, Map<Node<I, R>, Long> per) {
        if (n.slot()) {
            int p = pickedMember(n);
            // An unpicked slot has nothing to compare against, and nothing under it is walked.
            if (p < 0) return;
            Node<I, R> pick = n.memberNodes.get(p);
            Set<String> out = ruledOut(n);
            Map<Node<I, R>, Map<Integer, Set<Object>>> mine = new IdentityHashMap<>();
            Map<Node<I, R>, Long> minePer = new IdentityHashMap<>();
            for (int j = 0; j < n.members.size(); j++) {
                // The picked and ruled-out members are skipped. Each other member is paired at a
                // need of one.
                if (j != p && !out.contains(n.memberIds.get(j))) pairRecipes(pick, n.memberNodes.get(j), 1, j, mine, minePer);
            }

            for (var e : mine.entrySet()) {
                if (found.containsKey(e.getKey())) continue; // an outer slot's findings win
                found.put(e.getKey(), e.getValue());
                per.put(e.getKey(), minePer.get(e.getKey()));
            }

            // The walk goes on through the picked member only.
            kindsUnder(pick, found, per);
            return;
        }

        for (Node<I, R> c : inputs(n)) kindsUnder(c, found, per);
    }

    /**
     * Pairs the inputs of {@code p}'s chosen recipe with those of the recipe
     * of {@code m} that has the same shape, {@code q} of {@code p} being
     * needed, recording differences under member {@code j}. Returns whether
     * such a recipe was found and paired.
     */
    private boolean pairRecipes(Node<I, R> p, Node<I, R> m, long q, int j, Map<Node<I, R>, Map<Integer, Set<Object>>> found, Map<Node<I, R>, Long> per) {
        int i = chosenIndex(p);
        // Only loaded plain items can be paired, so a member whose recipes are still loading is
        // skipped.
        if (i < 0 || !m.isItem() || m.slot() || !m.loaded) return false;
        int o = sameShape(p, i, m);
        if (o < 0) return false;

        // A single-recipe item holds its inputs directly; otherwise they sit under the row for
        // that option.
        List<Node<I, R>> ps = p.options.size() == 1 ? children(p) : children(altFor(p, i));
        List<Node<I, R>> ms = m.options.size() == 1 ? children(m) : children(altFor(m, o));
        // Children are paired by position, so both sides must have the same count.
        if (ps.size() != ms.size()) return false;

        R r = p.options.get(i);
        // For example, 5 needed of a recipe that makes 4 is 2 runs.
        long runs = (q + index.made(r) - 1) / index.made(r); // whole crafts, as the children carry them
        // amounts lines up with ps, because children are built from optionInputs in the same
        // order.
        List<Object[]> amounts = new ArrayList<>(p.optionInputs.get(i).values());
        // For example, 2 runs of an input used 3 per craft need 6 of the paired item.
        for (int k = 0; k < ps.size(); k++) pairItems(ps.get(k), ms.get(k), runs * ((Number) amounts.get(k)[1]).longValue(), j, found, per);
        return true;
    }

    /**
     * For one input pair: records the keys {@code mc} takes that {@code pc}
     * does not, against the item actually used for {@code pc}, then pairs
     * their recipes in turn.
     */
    private void pairItems(Node<I, R> pc, Node<I, R> mc, long q, int j, Map<Node<I, R>, Map<Integer, Set<Object>>> found, Map<Node<I, R>, Long> per) {
        List<Node<I, R>> in = pc.slot() ? inputs(pc) : Collections.emptyList();
        // A picked slot is compared through its picked member, and an unpicked slot through the
        // slot node itself.
        Node<I, R> item = in.isEmpty() ? pc : in.get(0);
        Set<Object> own = new HashSet<>();
        Set<Object> keys = new LinkedHashSet<>();
        if (pc.slot()) for (I a : pc.members) own.add(index.key(a));
        else own.add(pc.key);

        if (mc.slot()) for (I a : mc.members) keys.add(index.key(a));
        else keys.add(mc.key);

        if (own.containsAll(keys)) return; // nothing different here
        keys.removeAll(own);
        found.computeIfAbsent(item, x -> new LinkedHashMap<>()).computeIfAbsent(j, x -> new LinkedHashSet<>()).addAll(keys);
        // For one node, the largest amount seen is kept.
        per.merge(item, q, Math::max);
        if (mc.slot()) {
            // The recursion follows the first member of the other slot that has a matching recipe.
            for (Node<I, R> mm : mc.memberNodes) if (pairRecipes(item, mm, q, j, found, per)) return;
        } else pairRecipes(item, mc, q, j, found, per);
    }

    /**
     * The option of m with the same machine, output count and input amounts
     * as option i of p, or -1.
     */
    private int sameShape(Node<I, R> p, int i, Node<I, R> m) {
        R r = p.options.get(i);
        List<Object[]> want = new ArrayList<>(p.optionInputs.get(i).values());
        for (int o = 0; o < m.options.size(); o++) {
            R x = m.options.get(o);
            // Machine and output count must match exactly.
            if (!Objects.equals(index.category(r), index.category(x)) || index.made(r) != index.made(x)) continue;
            List<Object[]> got = new ArrayList<>(m.optionInputs.get(o).values());
            if (got.size() != want.size()) continue;
            boolean same = true;
            // Inputs are compared by position and amount only, never by item. The first option
            // that matches wins.
            for (int k = 0; k < got.size() && same; k++) {
                same = ((Number) got.get(k)[1]).longValue() == ((Number) want.get(k)[1]).longValue();
            }
            if (same) return o;
        }

        return -1;
    }

    /** The nodes that feed this one under its current choice. */
    public List<Node<I, R>> inputs(Node<I, R> n) {
        if (n.slot()) {
            int m = pickedMember(n);
            return m < 0 ? Collections.emptyList() : Collections.singletonList(n.memberNodes.get(m));
        }
        if (n.group()) {
            int m = pickedMember(slotOf(n));
            // A group passes on the picked member only when that member is one of its own.
            for (Node<I, R> c : n.group) if (c.member == m) return Collections.singletonList(c);
            return Collections.emptyList();
        }
        int i = chosenIndex(n);
        if (i < 0) return Collections.emptyList();
        return n.options.size() == 1 ? children(n) : children(altFor(n, i));
    }

    /** Index of the member a slot uses, or -1 when none is picked. */
    private int pickedMember(Node<I, R> s) {
        PlanState p = ps();
        Integer i = p.picked.get(s);
        if (i == null) p.picked.put(s, i = pickMember(s, p.snap));
        return i;
    }

    private int pickMember(Node<I, R> s, Map<String, Choices.Entry> snap) {
        // A slot that is not checked picks nothing.
        if (itemMark(s) != Choices.Mark.CHECK) return -1;
        Choices.Entry e = snap.get(s.id);
        Set<String> out = e == null ? Collections.emptySet() : e.ruledOut;

        // a saved pick counts unless that member was ruled out since
        if (e != null && e.recipe != null) {
            if (e.recipe.isEmpty()) return -1; // explicitly left open
            int i = s.memberIds.indexOf(e.recipe);
            if (i >= 0 && !out.contains(e.recipe)) return i;
        }

        // the one open member that can be made is picked by itself
        int only = -1, open = 0;
        for (int i = 0; i < s.members.size(); i++) {
            Node<I, R> m = s.memberNodes.get(i);
            // No default is given while any member's recipes are pending, so the default does not
            // change as they arrive.
            if (m.loading()) return -1; // wait for every member's recipes
            // Leaf members and ruled-out members do not count as open.
            if (out.contains(s.memberIds.get(i)) || m.leaf()) continue;

            open++;
            only = i;
        }
        // Exactly one open member is taken; with none open, nothing is picked.
        if (open == 1) return only;

        // several open: the default base leads while it is still open
        int b = s.base;
        // With several open members, the default base is used only while it is still open and
        // makeable.
        if (open > 1 && b >= 0 && !out.contains(s.memberIds.get(b)) && !s.memberNodes.get(b).leaf()) return b;
        return -1;
    }

    /** How many open members of the slot can be made. Only above one is the choice real. */
    private int makeable(Node<I, R> s) {
        Set<String> out = ruledOut(s);
        int k = 0;
        for (int i = 0; i < s.members.size(); i++) {
            if (!out.contains(s.memberIds.get(i)) && !s.memberNodes.get(i).leaf()) k++;
        }
        return k;
    }

    /**
     * The item a node shows at this tick: a slot's or group's picked member,
     * else its members in turn. An ordinary node is its own item.
     */
    public I face(Node<I, R> n, long tick) {
        if (n.slot()) {
            int m = pickedMember(n);
            // An unpicked slot cycles through its members. For example, three members at tick 7
            // show member 1.
            return m >= 0 ? n.members.get(m) : n.members.get(Math.floorMod(tick, n.members.size()));
        }
        if (n.group()) {
            List<Node<I, R>> in = inputs(n);
            if (!in.isEmpty()) return in.get(0).item; // the picked member

            return n.group.get(Math.floorMod(tick, n.group.size())).item;
        }
        return n.item;
    }

    /** {@link #face}, read through a lone recipe row to its one input. */
    public I treeFace(Node<I, R> n, long tick) {
        return lone(n) ? face(children(n).get(0), tick) : face(n, tick);
    }

    /** A recipe row whose only input is one plain item. */
    public boolean lone(Node<I, R> n) {
        if (!n.alternative()) return false;

        List<Node<I, R>> cs = children(n);
        if (cs.size() != 1) return false;
        Node<I, R> c = cs.get(0);
        // A slot or group as the one input is not lone, so it is still drawn as its own row.
        return c.isItem() && !c.slot() && !c.group();
    }

    /** true when n's parent is a lone recipe row, drawn as part of n. */
    private boolean through(Node<I, R> n) {
        return n.parent != null && lone(n.parent);
    }

    /** Where n's parent shows as its own row: past any lone recipe. */
    public Node<I, R> shownParent(Node<I, R> n) {
        Node<I, R> p = n.parent;
        // The lone row itself is skipped, and its parent shows in its place.
        return p != null && through(p) ? p.parent : p;
    }

    /** n, or the one input behind it when n is a lone recipe. */
    private Node<I, R> base(Node<I, R> n) {
        return lone(n) ? children(n).get(0) : n;
    }

    /** The one mod all of a group's members are in, when they all are in one. */
    public String modOf(Node<I, R> n) {
        if (!n.group()) return null;

        String mod = index.itemMod(n.group.get(0).item);
        for (Node<I, R> m : n.group) {
            if (!Objects.equals(mod, index.itemMod(m.item))) return null;
        }
        return mod;
    }

    /** The slot a member belongs to, past any groups that hold it. */
    private Node<I, R> slotOf(Node<I, R> m) {
        Node<I, R> x = m.parent;
        while (!x.slot()) x = x.parent;
        return x;
    }

    /** The recipe row for option {@code option} of {@code item}. */
    private Node<I, R> altFor(Node<I, R> item, int option) {
        // Null when the item drew no row for that option.
        for (Node<I, R> c : alts(item)) if (c.alt == option) return c;
        return null;
    }

    /** The recipe rows an item drew, in the order they were drawn. */
    private List<Node<I, R>> alts(Node<I, R> item) {
        List<Node<I, R>> cs = children(item);
        // children builds alts as a side effect, so it is called first. A single-recipe item has
        // no alts and gives its inputs.
        return item.alts != null ? item.alts : cs;
    }

    /** Whether {@code n} is a choice still waiting to be made. */
    public boolean pending(Node<I, R> n) {
        // A lone row is pending exactly when its one input is.
        if (lone(n)) return pending(base(n));
        // A slot is a real choice only when more than one open member can be made.
        if (n.slot()) return !n.loading() && itemMark(n) == Choices.Mark.CHECK && pickedMember(n) < 0 && makeable(n) > 1;

        return n.isItem() && !n.leaf() && !n.loading() && itemMark(n) == Choices.Mark.CHECK && chosenIndex(n) < 0;
    }

    /** Whether {@code n} is one of the plan's pending choices. */
    public boolean openChoice(Node<I, R> n) {
        if (lone(n)) return openChoice(base(n));
        if (n.group()) return openChoice(slotOf(n));
        PlanState p = ps();
        if (p.openChoices == null) {
            p.openChoices = Collections.newSetFromMap(new IdentityHashMap<>());
            // Collected once per plan memo, over plan nodes only.
            for (Node<I, R> x : plan()) if (pending(x)) p.openChoices.add(x);
        }
        return p.openChoices.contains(n);
    }

    /**
     * Whether the item behind {@code n} has been entered: checked in its own
     * saved entry, or, for a member, picked by its slot's saved entry.
     */
    public boolean entered(Node<I, R> n) {
        Node<I, R> b = base(n);
        if (b == root || !b.isItem()) return false;
        Choices.Entry e = ps().snap.get(b.id);
        if (b.member()) {
            if (mark(b) != Choices.Mark.CHECK) return false;
            Node<I, R> s = slotOf(b);
            // A picked member counts as entered through its own check, or when its slot's saved
            // pick names it.
            return e != null && e.mark == Choices.Mark.CHECK || chose(s, s.memberIds.get(b.member));
        }

        return e != null && e.mark == Choices.Mark.CHECK;
    }

    /** Whether {@code n} is a picked member with an open choice that has not been entered yet. */
    private boolean toSelect(Node<I, R> n) {
        return n.member() && !n.leaf() && mark(n) == Choices.Mark.CHECK && openChoice(n) && !entered(n);
    }

    /**
     * Whether {@code n} is offered as a pick: shown under an entered (or root)
     * parent that is an open choice, and not crossed out.
     */
    public boolean toPick(Node<I, R> n) {
        ViewState v = vs();
        Boolean b = v.pick.get(n);
        if (b == null) {
            Node<I, R> p = shownParent(n);
            b = p != null && (p == root || entered(p)) && openChoice(p)
                    && mark(n) != Choices.Mark.CROSS
                    && shownChildren(p).contains(n);
            v.pick.put(n, b);
        }

        return b;
    }

    /** The shown children of {@code item} that are offered as picks. */
    public List<Node<I, R>> pickRow(Node<I, R> item) {
        List<Node<I, R>> out = new ArrayList<>();
        // A node drawn through a lone row uses that row's shown children.
        Node<I, R> drawn = through(item) ? item.parent : item;
        for (Node<I, R> c : shownChildren(drawn)) if (toPick(c)) out.add(c);
        return out;
    }

    /** Plan items still to choose, counted once per item key. */
    public int remaining() {
        PlanState p = ps();
        if (p.remaining < 0) {
            Set<Object> k = new HashSet<>();
            // Two plan nodes with the same item key count as one.
            for (Node<I, R> n : plan()) if (pending(n)) k.add(n.key);
            p.remaining = k.size();
        }

        return p.remaining;
    }

    /** true when checked {@code n} still leads to a pending choice. */
    public boolean openBranch(Node<I, R> n) {
        if (mark(n) != Choices.Mark.CHECK) return false;
        if (n.modNode()) {
            for (Node<I, R> c : children(n)) if (openBranch(c)) return true;
            return false;
        }
        if (!n.alternative()) return openFrom(n);
        for (Node<I, R> c : children(n)) if (openFrom(c)) return true;
        return false;
    }

    /** Whether {@code n} or anything feeding it in the plan is an open choice. */
    private boolean openFrom(Node<I, R> n) {
        PlanState p = ps();
        Boolean o = p.open.get(n);
        if (o == null) {
            o = openChoice(n);
            // Recursion stops once an open choice is found, and the result is memoized per plan.
            for (Node<I, R> c : inputs(n)) if (!o) o = openFrom(c);
            p.open.put(n, o);
        }

        return o;
    }

    // What the walk does next:
    //   DONE    - nothing left to choose.
    //   UP      - the focus itself is a pending choice.
    //   OPTION  - the focus's shown parent (or the item above its group) is pending.
    //   GO      - go to the next pending choice.
    public enum Next {DONE, UP, OPTION, GO}

    public Next next() {
        if (remaining() == 0) return Next.DONE;

        if (!resting) {
            if (pending(focus)) return Next.UP;

            Node<I, R> p = shownParent(focus);
            // A group or mod group above the focus passes the question to the item it belongs to.
            if (p != null && (pending(p) || (p.group() || p.modNode()) && p.parent != null && pending(p.parent))) return Next.OPTION;
        }

        return Next.GO;
    }

    /** The choice the walk asks about next, or null when done. */
    public Node<I, R> choosing() {
        return switch (next()) {
            case UP -> focus;
            case OPTION -> {
                Node<I, R> p = shownParent(focus);
                // When the shown parent is a group that is not pending itself, the item above it
                // is the one asked.
                yield pending(p) ? p : p.parent;
            }
            case GO -> nextToChoose();
            case DONE -> null;
        };
    }

    /** What a choice is called to a person. */
    public String choiceName(Node<I, R> n) {
        if (n.slot() && pickedMember(n) < 0) {
            Node<I, R> by = n.parent;
            while (by != null && (!by.isItem() || by.slot() || by.group())) by = by.parent;
            // named by the common end of the members' names, and by what it builds
            String common = commonEnd(n.members);
            String made = by != null ? name(by) : null;
            // For example, "Oak Planks" and "Birch Planks" under an item named "Planks" read
            // "which Planks variant".
            if (common != null && common.equalsIgnoreCase(made)) return "which " + common + " variant";
            // With no shared ending, four members read "one of 4".
            String what = common != null ? "the " + common : "one of " + n.members.size();
            return made != null ? what + " for " + made : what;
        }

        return name(n) + " recipe";
    }

    /**
     * The trailing words all the members' names share, compared without case,
     * or null when they share none.
     */
    private String commonEnd(List<I> members) {
        String[] end = null;
        int len = 0;
        for (I m : members) {
            String[] w = names.item(m).trim().split("\\s+");
            if (end == null) {
                end = w;
                len = w.length;
                continue;
            }

            int k = 0;
            while (k < len && k < w.length && end[end.length - 1 - k].equalsIgnoreCase(w[w.length - 1 - k])) k++;
            len = k;
            // Once nothing is shared, no later member can bring it back.
            if (len == 0) return null;
        }

        if (end == null || len == 0) return null;
        StringBuilder sb = new StringBuilder();
        // The shared words are taken in the first member's spelling.
        for (int i = end.length - len; i < end.length; i++) sb.append(sb.length() > 0 ? " " : "").append(end[i]);
        return sb.toString();
    }

    /** Every pending choice, in plan order. */
    public List<Node<I, R>> allToChoose() {
        List<Node<I, R>> out = new ArrayList<>();
        for (Node<I, R> n : plan()) if (pending(n)) out.add(n);
        return out;
    }

    /** First pending choice in plan order, or null. */
    public Node<I, R> nextToChoose() {
        PlanState p = ps();
        if (!p.nextKnown) {
            for (Node<I, R> n : plan()) {
                if (pending(n)) {
                    p.next = n;
                    break;
                }
            }

            p.nextKnown = true;
        }
        return p.next;
    }

    /**
     * The nodes to highlight as what to do next: the focus's shown children
     * for UP, the shown parent's children for OPTION, else the nearest drawn
     * node at or below the next choice.
     */
    public List<Node<I, R>> todo() {
        ViewState v = vs();
        if (v.todo == null) {
            Next next = next();
            if (next == Next.DONE) v.todo = Collections.emptyList();
            else if (next == Next.UP && !shownChildren(focus).isEmpty()) v.todo = shownChildren(focus);
            else if (next == Next.OPTION) v.todo = shownChildren(shownParent(focus));
            else {
                Node<I, R> n = next == Next.UP ? focus : nextToChoose();
                while (n != null && !drawn(n)) n = n.parent;
                v.todo = n == null ? Collections.emptyList() : Collections.singletonList(n);
            }
        }
        return v.todo;
    }

    /** true when n is drawn: not behind a lone recipe, and shown under every shown ancestor. */
    private boolean drawn(Node<I, R> n) {
        if (through(n)) return false;
        // Every shown ancestor must list the node below it; the climb stops at the root.
        for (Node<I, R> x = n; x.parent != null; x = shownParent(x)) {
            if (!shownChildren(shownParent(x)).contains(x)) return false;
        }

        return true;
    }

    /** true when nothing is loading and no choice is left. */
    public boolean done() {
        return !loading() && remaining() == 0;
    }

    /**
     * {@code [picked, total]} for the node's choice, with 0 when nothing is
     * picked. Null when there is nothing to choose between.
     */
    public int[] badge(Node<I, R> n) {
        if (lone(n)) return badge(base(n));
        // The first number is 1-based; an unpicked slot gives -1 + 1, which is 0.
        if (n.slot()) return new int[]{pickedMember(n) + 1, n.members.size()};
        if (n.group()) {
            List<Node<I, R>> in = inputs(n); // the member the group converged on
            return new int[]{in.isEmpty() ? 0 : n.group.indexOf(in.get(0)) + 1, n.group.size()};
        }

        if (n.isItem() && n.options.size() >= 2) {
            int r = chosenIndex(n), k = 0;
            List<Node<I, R>> cs = alts(n);
            // position among the rows in drawn order
            if (r >= 0) for (int i = 0; i < cs.size(); i++) {
                if (cs.get(i).alt == r) k = i + 1;
            }

            return new int[]{k, cs.size()};
        }

        return null;
    }

    // --- navigation ---

    /** true when the node is drawn: its parent is on the focus path or plans it, and is itself shown. */
    public boolean visible(Node<I, R> n) {
        if (n.parent == null) return true;
        if (through(n)) return false; // drawn as the row above
        ViewState v = vs();
        Boolean s = v.visible.get(n);
        if (s == null) {
            // Memoized per view.
            s = (onPath(n.parent) || planned(n.parent, n)) && under(n.parent);
            v.visible.put(n, s);
        }

        return s;
    }

    /** true when {@code p} is shown, reading a lone recipe row through its parent. */
    private boolean under(Node<I, R> p) {
        if (!through(p)) return visible(p);
        // A lone row is read through: its parent must be shown and must show it.
        return visible(p.parent) && (onPath(p.parent) || planned(p.parent, p));
    }

    /** true when child {@code c} of {@code p} is part of the plan under {@code p}. */
    private boolean planned(Node<I, R> p, Node<I, R> c) {
        // Under a mod group, only the chosen row is planned.
        if (p.modNode()) return c.alt == chosenIndex(p.parent);
        if (c.modNode()) return mark(c) == Choices.Mark.CHECK;

        // Under a slot or group, a group is planned when it holds the picked member, and a member
        // when it is the picked one.
        if (p.slot() || p.group()) return c.group() ? !inputs(c).isEmpty() : pickedMember(slotOf(c)) == c.member;
        if (p.alternative()) return mark(p) == Choices.Mark.CHECK;
        int r = chosenIndex(p);
        if (r < 0) return false;
        // A single-recipe item plans all its children, since they are that recipe's inputs.
        return p.options.size() == 1 || c.alt == r;
    }

    /** Rest: focus goes to the root and the walk stops asking about the focus. */
    public void rest(boolean on) {
        if (on) setFocus(root);
        resting = on;
    }

    public boolean resting() {
        return resting;
    }

    /** Ghost mode: focus goes to the root, nothing below it is shown and everything is dimmed. */
    public void ghost(boolean on) {
        if (on) setFocus(root);
        ghost = on;
    }

    public boolean ghost() {
        return ghost;
    }

    /** Every node on drawn row {@code d}. */
    public List<Node<I, R>> drawnRow(int d) {
        return row(d);
    }

    /** The focused node's drawn row. */
    public int focusDepth() {
        return shownDepth(focus);
    }

    /** Focus {@code n} when it is drawn; always ends resting. */
    public boolean focusOn(Node<I, R> n) {
        resting = false;
        // Only a node on its own drawn row can take focus; resting is cleared even when this
        // fails.
        if (n == null || !row(shownDepth(n)).contains(n)) return false;
        setFocus(n);
        return true;
    }

    /** Hide subtrees off the focus path. */
    public void hideConfirmed(boolean on) {
        hideConfirmed = on;
    }

    private boolean hideConfirmed;
    private boolean resting;
    private boolean ghost;

    private boolean folded(Node<I, R> n) {
        return hideConfirmed && !onPath(n);
    }

    /** true when {@code n} is focus or one of its ancestors, reading lone recipes through. */
    private boolean onPath(Node<I, R> n) {
        // A node drawn through a lone row counts as on the path when that row is.
        return vs().path.contains(n) || through(n) && vs().path.contains(n.parent);
    }

    /** What to draw under n, reading a lone recipe through to its input's children. */
    public List<Node<I, R>> shownChildren(Node<I, R> n) {
        ViewState v = vs();
        List<Node<I, R>> out = v.shown.get(n);
        if (out == null) {
            // Ghost mode shows nothing under any node, the root included.
            if (!visible(n) || endsHere(n) || ghost) out = Collections.emptyList();
            else if (lone(n)) {
                Node<I, R> in = base(n);
                List<Node<I, R>> l = new ArrayList<>();
                // A lone row skips a level, drawing its input's children directly.
                if (onPath(n) || planned(n, in) && !folded(n)) for (Node<I, R> c : children(in)) {
                    if (onPath(in) || planned(in, c) && !folded(in)) l.add(c);
                }
                out = Collections.unmodifiableList(l);
            } else {
                out = new ArrayList<>();
                for (Node<I, R> c : children(n)) {
                    if (!onPath(n) && (!planned(n, c) || folded(n))) continue;
                    out.add(c);
                }

                out = Collections.unmodifiableList(out);
            }
            v.shown.put(n, out);
        }

        return out;
    }

    /** true when n is the chosen recipe of its owner, saved as taken as is. */
    public boolean stoppedRecipe(Node<I, R> n) {
        if (!n.alternative() || lone(n)) return false;

        Choices.Entry e = ps().snap.get(n.owner.id);
        // A row counts as taken as is only while it is also the chosen recipe of its owner.
        return e != null && e.asIs && n.sig().equals(e.recipe) && chosenIndex(n.owner) == n.alt;
    }

    /** true when recipe row n ends its branch: taken as is, or its one input is a leaf. */
    public boolean endsHere(Node<I, R> n) {
        if (!n.alternative()) return false;
        if (stoppedRecipe(n)) return true;

        List<Node<I, R>> cs = children(n);
        // A row whose one input is a leaf has nothing more below to draw.
        return cs.size() == 1 && cs.get(0).leaf();
    }

    /** true when a drawn node has children that are not shown. */
    public boolean question(Node<I, R> n) {
        if (lone(n) && !endsHere(n)) {
            if (!visible(n) || folded(n)) return false;

            List<Node<I, R>> cs = children(base(n));
            // A lone row is measured against its input's children, since those are what it draws.
            return !cs.isEmpty() && shownChildren(n).size() < cs.size();
        }

        if (!visible(n) || n.leaf() || endsHere(n) || folded(n)) return false;

        List<Node<I, R>> cs = children(n);
        return !cs.isEmpty() && shownChildren(n).size() < cs.size();
    }

    /**
     * true for a row drawn dimmed: everything in ghost mode, an unplanned
     * child of the focus, a node still loading, or one with a clear mark.
     */
    public boolean dimmed(Node<I, R> n) {
        if (ghost) return true;

        Node<I, R> p = n.parent;
        // Only the focus's own unplanned children are dimmed for this reason.
        if (p != null && (p == focus || through(p) && p.parent == focus) && !planned(p, n)) return true;

        return n.loading() || mark(n) == Choices.Mark.CLEAR;
    }

    /** The recipe of the focused row, its chosen recipe, or its only one; else null. */
    public R onScreen() {
        if (focus.alternative()) return focus.recipe();
        R r = chosen(focus);
        if (r != null) return r;
        // A multi-recipe item with nothing chosen has no single recipe to show.
        return focus.options.size() == 1 ? focus.options.get(0) : null;
    }

    // --- the walked path ---

    /** The plain items from the root down to focus. */
    public List<Node<I, R>> path() {
        LinkedList<Node<I, R>> out = new LinkedList<>();
        for (Node<I, R> n = focus; n != null; n = n.parent) {
            // Rows, mod groups, slots and groups are left out.
            if (n.isItem() && !n.slot() && !n.group()) out.addFirst(n);
        }
        return new ArrayList<>(out);
    }

    /** The nodes on drawn row {@code d}. */
    private List<Node<I, R>> row(int d) {
        List<Node<I, R>> row = Collections.singletonList(root);
        // The loop stops early on an empty row, so asking deeper gives an empty row.
        for (int k = 0; k < d && !row.isEmpty(); k++) {
            List<Node<I, R>> next = new ArrayList<>();
            for (Node<I, R> n : row) next.addAll(shownChildren(n));
            row = next;
        }

        return row;
    }

    private static int depth(Node<?, ?> n) {
        int d = 0;
        // This counts every node above, rows and groups included.
        for (Node<?, ?> x = n.parent; x != null; x = x.parent) d++;
        return d;
    }

    /** n's drawn row: its depth without the lone recipe levels. */
    public int shownDepth(Node<I, R> n) {
        int d = 0;
        // Only lone levels are left out, so a node drawn through a lone row shares that row's
        // drawn row.
        for (Node<I, R> x = n.parent; x != null; x = x.parent) if (!through(x)) d++;
        return d;
    }

    // --- focus ---

    /** The first plan node with a chosen recipe for the given key, or null. */
    public Node<I, R> pageNode(Object key) {
        // When one key appears several times, the first match in plan order wins.
        for (Node<I, R> n : plan()) if (chosenIndex(n) >= 0 && n.key.equals(key)) return n;
        return null;
    }

    public boolean up() {
        // A row that ends its branch has nothing above it to climb to.
        if (endsHere(focus)) return false;

        Node<I, R> from = base(focus);
        List<Node<I, R>> cs = children(from);
        if (cs.isEmpty()) return false;

        // up retraces the way down, while that way still leads here
        for (Node<I, R> x = trail; x != null; x = x.parent) {
            if (x.parent == from) {
                // This sets focus directly rather than through setFocus, so the trail survives for
                // the next up.
                focus = x;
                return true;
            }
        }

        // otherwise prefer a child that is not checked, then one with an open branch
        Node<I, R> to = null;
        // Ties keep the first child, so the leftmost child of the best rank wins.
        int best = Integer.MAX_VALUE;
        for (Node<I, R> c : cs) {
            int r = upRank(c);
            if (r < best) {
                to = c;
                best = r;
            }
        }

        setFocus(to);
        return true;
    }

    private int upRank(Node<I, R> n) {
        // An unchecked child ranks 0, a checked one with an open branch 1, and any other checked
        // one 2.
        if (mark(n) != Choices.Mark.CHECK) return 0;
        return openBranch(n) ? 1 : 2;
    }

    public boolean down() {
        if (focus.parent == null) return false;

        // keep the deeper trail when the focus still lies on it
        Node<I, R> x = trail;
        while (x != null && x != focus) x = x.parent;
        Node<I, R> from = x != null ? trail : focus;
        // setFocus clears the trail, so the trail is set again only after the move.
        setFocus(shownParent(focus));
        trail = from;
        return true;
    }

    /** Move among the nodes drawn beside focus. */
    public boolean side(int delta) {
        if (focus.parent == null) return false;

        List<Node<I, R>> row = row(shownDepth(focus));
        // Only the sign of delta counts: one step either way.
        int i = row.indexOf(focus) + (delta < 0 ? -1 : 1);

        if (i < 0 || i >= row.size()) return false;
        setFocus(row.get(i));
        return true;
    }

    // --- the one action ---

    /** The label of what enter would do at the focus. */
    public String action() {
        return action(focus);
    }

    /** A node's display name: "any of N" for an unpicked slot, else its item's name. */
    public String name(Node<I, R> n) {
        return n.slot() && pickedMember(n) < 0 ? "any of " + n.members.size() : names.item(face(n, 0));
    }

    /** What entering n does. Null when it does nothing. */
    public String action(Node<I, R> n) {
        // In ghost mode only the root acts, re-adding the target.
        if (ghost) return n == root ? "re-add " + name(root) : null;
        if (n == root) return null;
        if (n.group() || n.modNode()) {
            // a group acts as its representative row
            Node<I, R> rep = representative(n);
            return rep == null ? null : action(rep);
        }

        if (n.loading()) return null; // still loading
        // Anything off the plan first takes its branch, whatever its mark.
        if (offBranch(n) || unusedOwner(n)) return "use this branch";
        if (n.member() && offBranch(slotOf(n))) return "use this branch";

        Choices.Mark m = mark(n);
        if (n.member()) {
            String name = names.item(n.item);
            return switch (m) {
                // A picked member with an open choice and not yet entered is picked; otherwise
                // checking it again stops there.
                case CHECK -> toSelect(n) ? "pick " + name
                        : n.leaf() ? null : "stop at this level";

                case CROSS -> "use " + name;
                // A clear member reads "switch to" when the slot already uses another member.
                default -> (pickedMember(slotOf(n)) >= 0 ? "switch to " : "use ") + name;
            };
        }
        if (n.leaf()) return null;
        if (n.isItem()) {
            String name = name(n);
            // An undecided item always offers a pick, even when its mark is checked.
            if (!decided(n)) return "pick " + name;
            return switch (m) {
                case CHECK -> "stop at this level";
                default -> "pick " + name;
            };
        }
        // a checked lone recipe acts as the item behind it
        if (lone(n) && m == Choices.Mark.CHECK) return action(base(n));
        String name = lone(n) ? names.item(base(n).item) : machineName(n);
        return switch (m) {
            case CHECK -> stoppedRecipe(n) ? "use " + name : "stop at this level";
            // A row reads "switch to" when its owner already has a chosen recipe.
            default -> (chosen(n.owner) != null ? "switch to " : "use ") + name;
        };
    }

    /** A row's machine name, with its first input added when another recipe of the item shares the machine. */
    private String machineName(Node<I, R> a) {
        String m = names.machine(a.recipe());
        if (!sharesMachine(a)) return m;

        List<Node<I, R>> ins = children(a);
        // For example, two recipes in one machine read as the machine name plus "with" and the
        // name of the row's first input.
        return ins.isEmpty() ? m : m + " with " + names.item(ins.get(0).item);
    }

    /** true when n lies off the current plan. */
    private boolean preview(Node<I, R> n) {
        if (n == root) return false;
        if (n.member() || n.group()) return offBranch(slotOf(n));
        if (n.alternative()) return unusedOwner(n);
        // A mod group under a member is judged by the member being in the plan, because offBranch
        // ignores members.
        if (n.modNode()) return n.parent.member() ? !inPlan().contains(n.parent) : offBranch(n.parent);
        return offBranch(n);
    }

    /** true for an item, not a member and not the root, that is not in the plan. */
    private boolean offBranch(Node<I, R> n) {
        if (!n.isItem() || n.member() || n == root) return false;
        return !inPlan().contains(n);
    }

    private Set<Node<I, R>> inPlan() {
        PlanState p = ps();
        if (p.inPlan == null) {
            p.inPlan = Collections.newSetFromMap(new IdentityHashMap<>());
            p.inPlan.addAll(plan());
        }

        return p.inPlan;
    }

    /** true when a recipe row's owner item is not in the plan. */
    private boolean unusedOwner(Node<I, R> a) {
        // A member owner is tested against the plan directly, since offBranch ignores members.
        return a.alternative() && (a.owner.member() ? !inPlan().contains(a.owner) : offBranch(a.owner));
    }

    /** Marks x and takes the branch down to it, as one undo step; returns the label or null. */
    private String useBranch(Node<I, R> x, String label, Choices.Mark mark) {
        Step<I, R> st = new Step<>();
        // The target's own mark is recorded first, so it becomes the step's main entry when it
        // changed.
        change(st, x.id, cur -> cur.mark(mark), x);
        takeBranch(st, x);
        // When nothing changed anywhere, no step is recorded and no label is returned.
        if (st.ids.isEmpty()) return null;

        // The first recorded change becomes the main entry, and the rest stay in ids.
        st.id = st.ids.remove(0);
        st.before = st.befores.remove(0);
        st.after = st.afters.remove(0);
        st.at = focus;
        st.label = label;
        history.add(st);
        // A new step drops everything that could be redone.
        redo.clear();
        return label;
    }

    /**
     * Walks from {@code from} to the root, choosing every recipe row and slot
     * member on the way and checking single-recipe items that were not.
     */
    private void takeBranch(Step<I, R> st, Node<I, R> from) {
        Node<I, R> prev = null;
        for (Node<I, R> a = from; a != null; a = a.parent) {
            if (a.alternative()) {
                String s = a.sig();
                // Choosing a row rules its signature back in, saves it as the pick and checks the
                // owner.
                change(st, a.owner.id, cur -> cur.ruleOut(s, false).recipe(s).mark(Choices.Mark.CHECK), a.owner);
            } else {
                if (a.member()) {
                    Node<I, R> slot = slotOf(a);
                    String s = slot.memberIds.get(a.member);
                    change(st, slot.id, cur -> cur.ruleOut(s, false).recipe(s).mark(Choices.Mark.CHECK), slot);
                }

                // The starting node, the root and multi-recipe items are not checked here. A
                // single-recipe item above is checked so that the branch runs through it.
                if (prev != null && a != root && a.isItem()
                        && !a.slot() && !a.group() && a.options.size() == 1
                        && itemMark(a) != Choices.Mark.CHECK)
                    change(st, a.id, cur -> cur.mark(Choices.Mark.CHECK), a);
            }
            prev = a;
        }
    }

    private void change(Step<I, R> st, String id, UnaryOperator<Choices.Entry> f, Node<I, R> item) {
        Choices.Entry before = choices.get(id);
        // Without an entry, the change starts from the derived mark, with no pick and no
        // rule-outs.
        Choices.Entry cur = before != null ? before : new Choices.Entry(itemMark(item), null, null);
        Choices.Entry after = f.apply(cur);
        // an unchanged stored entry is skipped; a missing one is stored even when equal
        if (after.equals(cur) && before != null) return;
        st.ids.add(id);
        st.befores.add(before);
        st.afters.add(after);
        choices.put(id, after);
    }

    /** Apply the default action for the focus, returning its label or null. */
    public String enter() {
        // A node behind a lone row acts through that row.
        Node<I, R> f = through(focus) ? focus.parent : focus;
        // a group or a mod node acts as its representative row
        if (f.modNode() || f.group()) f = representative(f);
        if (f == null) return null;
        // a checked lone recipe acts as the item behind it
        if (lone(f) && mark(f) == Choices.Mark.CHECK) f = base(f);
        return enter(f);
    }

    /**
     * The mark a row is drawn with: a cross for a recipe taken as is, the
     * item's own mark behind a checked lone recipe once that item is decided,
     * else the row's own.
     */
    public Choices.Mark drawnMark(Node<I, R> n) {
        if (stoppedRecipe(n)) return Choices.Mark.CROSS;

        if (lone(n) && mark(n) == Choices.Mark.CHECK) {
            Node<I, R> b = base(n);
            // The lone row takes the item's mark once the item is decided; before that it shows
            // its own.
            if (!b.leaf() && !b.loading() && decided(b)) return mark(b);
        }

        return mark(n);
    }

    /** Takes back the saved choice at the focus as one undo step; returns "clear" or null. */
    public String clear() {
        Node<I, R> f = through(focus) ? focus.parent : focus;
        // The root has nothing to clear, and ghost mode clears nothing.
        if (f == null || f == root || ghost) return null;

        // a group clears its checked row
        if (f.modNode() || f.group()) {
            Node<I, R> used = null;
            for (Node<I, R> c : children(f)) if (mark(c) == Choices.Mark.CHECK) used = c;
            if (used == null) return null;
            f = used;
        }

        // a checked lone recipe clears the item behind it when that has an entry
        if (lone(f) && mark(f) == Choices.Mark.CHECK) {
            Node<I, R> b = base(f);
            if (!b.leaf() && ps().snap.get(b.id) != null) f = b;
        }

        Step<I, R> st = new Step<>();
        if (f.member()) {
            Node<I, R> slot = slotOf(f);
            String s = slot.memberIds.get(f.member);
            // A ruled-out member is ruled back in, and a chosen one is unpicked. A member that is
            // neither records nothing.
            if (ruledOut(slot).contains(s)) change(st, slot.id, cur -> cur.ruleOut(s, false), slot);
            else if (chose(slot, s)) {
                change(st, slot.id, cur -> cur.recipe(null), slot);
                // the member's own entry goes too
                if (ps().snap.get(f.id) != null) forget(st, f.id);
            }
        } else if (f.alternative()) {
            String s = f.sig();
            Choices.Mark m = mark(f);
            if (m == Choices.Mark.CROSS) change(st, f.owner.id, cur -> cur.ruleOut(s, false), f.owner);
            else if (m == Choices.Mark.CHECK && chose(f.owner, s)) change(st, f.owner.id, cur -> cur.recipe(null), f.owner);
        } else if (f.isItem() && ps().snap.get(f.id) != null) forget(st, f.id);
        if (st.ids.isEmpty()) return null;
        st.id = st.ids.remove(0);
        st.before = st.befores.remove(0);
        st.after = st.afters.remove(0);
        st.at = focus;
        st.label = "clear";
        history.add(st);
        redo.clear();
        return st.label;
    }

    /** "clear" when {@link #clear} would take something back at the focus, else null. */
    public String clearLabel() {
        Node<I, R> f = through(focus) ? focus.parent : focus;
        if (f == null || f == root || ghost) return null;
        if (f.modNode() || f.group()) {
            for (Node<I, R> c : children(f)) {
                if (mark(c) == Choices.Mark.CHECK) return "clear";
            }
            return null;
        }
        if (lone(f) && mark(f) == Choices.Mark.CHECK && !base(f).leaf()
                && ps().snap.get(base(f).id) != null) return "clear";

        if (f.member()) {
            Node<I, R> slot = slotOf(f);
            String s = slot.memberIds.get(f.member);
            return ruledOut(slot).contains(s) || chose(slot, s) ? "clear" : null;
        }
        if (f.alternative()) {
            Choices.Mark m = mark(f);
            return m == Choices.Mark.CROSS || m == Choices.Mark.CHECK && chose(f.owner, f.sig()) ? "clear" : null;
        }
        return f.isItem() && ps().snap.get(f.id) != null ? "clear" : null;
    }

    private boolean chose(Node<I, R> item, String sig) {
        Choices.Entry e = ps().snap.get(item.id);
        return e != null && sig.equals(e.recipe);
    }

    /** Removes an entry outright, recorded in the step. */
    private void forget(Step<I, R> st, String id) {
        Choices.Entry before = choices.get(id);
        if (before == null) return;
        st.ids.add(id);
        st.befores.add(before);
        st.afters.add(null);
        // after is null, so redo writes null again for this id.
        choices.put(id, null);
    }

    /** The row standing for a group: its checked child, else its first not crossed, else its first. */
    private Node<I, R> representative(Node<I, R> n) {
        List<Node<I, R>> cs = children(n);
        Node<I, R> first = null;
        for (Node<I, R> c : cs) {
            Choices.Mark m = mark(c);
            if (m == Choices.Mark.CHECK) return c;
            if (first == null && m != Choices.Mark.CROSS) first = c;
        }

        // An empty group gives null, so action and enter do nothing on it.
        return first != null ? first : cs.isEmpty() ? null : cs.get(0);
    }

    private String enter(Node<I, R> f) {
        String label = action(f);
        if (label == null) return null;

        // an item off the plan or not decided yet: take the branch to it
        if (f.isItem() && !f.member() && (offBranch(f) || !decided(f))) {
            // An off-plan item that was stopped, crossed with an entry, keeps its cross when its
            // branch is taken.
            boolean stop = offBranch(f) && ps().snap.get(f.id) != null && mark(f) == Choices.Mark.CROSS;
            return useBranch(f, label, stop ? Choices.Mark.CROSS : Choices.Mark.CHECK);
        }

        // A member's choice lives on its slot, a row's on its owner and an item's on itself.
        Node<I, R> item = f.member() ? slotOf(f) : f.owner;
        // A member of an off-plan slot, or a row of an off-plan owner, needs its branch taken as
        // well.
        boolean off = f.member() && offBranch(item) || unusedOwner(f);

        String id = item.id;
        Choices.Entry before = choices.get(id);
        Choices.Entry e = before != null ? before : new Choices.Entry(itemMark(item), null, null);

        // off the plan counts as not marked
        Choices.Mark m = preview(f) ? Choices.Mark.CLEAR : mark(f);
        Step<I, R> st = new Step<>();
        if (f.member() && !neverUsed(f) && m != Choices.Mark.CLEAR) {
            // a picked member changes its own entry, not its slot's
            Node<I, R> own = f;
            Choices.Entry ob = choices.get(own.id);
            Choices.Entry o0 = ob != null ? ob : new Choices.Entry(itemMark(own), null, null);
            Choices.Entry oe = o0;
            boolean select = toSelect(own); // picked, not entered yet
            if (select) oe = oe.mark(Choices.Mark.CHECK);
            else if (m == Choices.Mark.CHECK && !own.leaf()) {
                // stopping at a member keeps its chosen recipe and crosses it
                int r = chosenIndex(own);
                if (r >= 0 && oe.recipe == null) oe = oe.recipe(own.sigs.get(r));
                oe = oe.mark(Choices.Mark.CROSS);
            } else if (ob != null && ob.mark == Choices.Mark.CROSS) {
                // A member crossed by its own entry is checked again.
                oe = oe.mark(Choices.Mark.CHECK);
            }

            // a fresh selection is stored even when it equals the derived entry
            if (!oe.equals(o0) || select && ob == null) {
                st.id2 = own.id;
                st.before2 = ob;
                st.after2 = oe;
                choices.put(own.id, oe);
            }
        } else if (f.isItem() && !f.member()) {
            // a decided checked item stops here, keeping its pick; otherwise it is checked
            int r = item.slot() ? pickedMember(item) : chosenIndex(item);
            List<String> ids = item.slot() ? item.memberIds : item.sigs;
            // Checked and decided means stop: the current pick is saved if none is, and the item
            // is crossed. Anything else is checked.
            boolean toStop = m == Choices.Mark.CHECK && decided(f);
            if (toStop && r >= 0 && e.recipe == null) e = e.recipe(ids.get(r));
            e = e.mark(toStop ? Choices.Mark.CROSS : Choices.Mark.CHECK);
        } else {
            String s = f.member() ? item.memberIds.get(f.member) : f.sig();
            if (m == Choices.Mark.CHECK && !off && f.alternative()) {
                // a checked recipe toggles between taken as is and expanded
                e = e.recipe(s).asIs(!stoppedRecipe(f));
            } else if (m == Choices.Mark.CHECK && !off) {
                // a checked member is ruled out and the slot left open
                e = e.ruleOut(s, true).recipe("");
            } else {
                // Anything else is ruled back in, picked and checked.
                e = e.ruleOut(s, false).recipe(s).mark(Choices.Mark.CHECK);
            }
        }

        st.id = id;
        st.before = before;
        st.after = e;
        st.at = focus;
        st.label = label;
        // The entry is written before takeBranch, which reads marks from the new snapshot.
        choices.put(id, e);
        // The change reaches the plan only once the path down to this item is chosen as well.
        if (off) takeBranch(st, item);
        history.add(st);
        redo.clear();
        return label;
    }

    public boolean undo() {
        if (history.isEmpty()) return false;
        Step<I, R> st = history.remove(history.size() - 1);
        // The main entry is put back first, then the member's own entry, then the rest.
        choices.put(st.id, st.before);
        if (st.id2 != null) choices.put(st.id2, st.before2);
        // in reverse order, so an id touched twice gets its first value back
        for (int i = st.ids.size() - 1; i >= 0; i--) choices.put(st.ids.get(i), st.befores.get(i));
        redo.add(st);
        // Focus returns to where it was when the step was made, on undo and on redo.
        setFocus(st.at);
        return true;
    }

    public boolean redo() {
        if (redo.isEmpty()) return false;
        Step<I, R> st = redo.remove(redo.size() - 1);
        choices.put(st.id, st.after);
        if (st.id2 != null) choices.put(st.id2, st.after2);
        for (int i = 0; i < st.ids.size(); i++) choices.put(st.ids.get(i), st.afters.get(i));
        history.add(st);
        setFocus(st.at);
        return true;
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    /** The label of the step undo would take back, or null when there is nothing to undo. */
    public String undoLabel() {
        return history.isEmpty() ? null : history.get(history.size() - 1).label;
    }

    // --- consumer contract ---
    /**
     * Every plan node without a chosen recipe, summed per item key:
     * {@code [item, count, key]}. A slot with a picked member reads as that
     * member; nodes still loading are left out.
     */
    public List<Object[]> frontier() {
        PlanState p = ps();
        if (p.frontier == null) {
            Map<Object, Object[]> out = new LinkedHashMap<>();
            collect(root, out);
            p.frontier = Collections.unmodifiableList(new ArrayList<>(out.values()));
        }

        return p.frontier;
    }

    private void collect(Node<I, R> n, Map<Object, Object[]> out) {
        // Nodes still loading are left out of the sum rather than counted as raw.
        if (n.loading()) return;

        // through a slot with a picked member, only that member
        if (n.slot() && !inputs(n).isEmpty()) {
            collect(inputs(n).get(0), out);
            return;
        }
        if (chosenIndex(n) < 0) {
            Object[] e = out.get(n.key);
            // For example, two plan nodes of one key needing 3 and 4 give a single entry of 7.
            if (e == null) out.put(n.key, new Object[]{n.item, n.need, n.key});
            else e[1] = (Long) e[1] + n.need;
            return;
        }
        for (Node<I, R> c : inputs(n)) collect(c, out);
    }

    // --- derived ---
    private List<Node<I, R>> plan() {
        PlanState p = ps();
        if (p.plan == null) {
            List<Node<I, R>> out = new ArrayList<>();
            plan(root, out);
            p.plan = Collections.unmodifiableList(out);
        }

        return p.plan;
    }

    /**
     * Pre-order: a node comes before its inputs, and an item used in two places appears twice.
     */
    private void plan(Node<I, R> n, List<Node<I, R>> out) {
        out.add(n);
        for (Node<I, R> c : inputs(n)) plan(c, out);
    }

    private Node<I, R> firstToChoose() {
        Node<I, R> n = nextToChoose();
        return n != null ? n : root;
    }

    /** Step numbers of the walk in the given order, keyed by item key, starting at 1. */
    public Map<Object, Integer> steps(DrillOrder order) {
        PlanState p = ps();
        Map<Object, Integer> out = p.steps.get(order);
        if (out == null) {
            Map<Object, Integer> found = new HashMap<>();
            DrillCursor<I, R> c = walk(order);
            // Numbering runs until the cursor hides or has no focus. A key met twice keeps its
            // later number.
            for (int i = 1; !c.isHidden(); i++) {
                I f = c.focus();
                if (f == null) break;
                found.put(index.key(f), i);
                c.advance();
            }

            p.steps.put(order, Collections.unmodifiableMap(found));
            return p.steps.get(order);
        }
        return out;
    }

    /**
     * Walks the plan in the given order into a drill cursor: one step per
     * item with a chosen recipe, each item once, with the per-craft input
     * amounts of every recipe recorded for the cursor.
     */
    public DrillCursor<I, R> walk(DrillOrder order) {
        List<DrillCursor.Step<I, R>> steps = new ArrayList<>();
        Map<Object, Integer> seen = new HashMap<>();
        // [per craft, how many the recipe makes] for each (item, input)
        Map<List<Object>, long[]> amounts = new HashMap<>();
        Deque<Object[]> todo = new ArrayDeque<>();
        todo.add(new Object[]{root, -1});
        while (!todo.isEmpty()) {
            // DFS takes from the end, as a stack; any other order takes from the front, as a
            // queue.
            Object[] t = order == DrillOrder.DFS ? todo.pollLast() : todo.pollFirst();

            Node<I, R> n = (Node<I, R>) t[0];
            // a slot passes straight on to its picked member
            if (n.slot()) {
                for (Node<I, R> c : inputs(n)) {
                    // DFS appends the member so it is popped next. BFS puts it at the front, so it
                    // is handled before anything already queued and keeps the slot's place.
                    if (order == DrillOrder.DFS) todo.add(new Object[]{c, t[1]});
                    else todo.addFirst(new Object[]{c, t[1]});
                }
                continue;
            }
            // the root is keyed by the goal
            Object k = n.key, page = n == root ? goalKey() : k;
            int ri = chosenIndex(n);
            if (ri < 0) continue; // no recipe chosen
            // The first visit of a key makes its step; later visits and their inputs are skipped.
            if (seen.containsKey(page)) continue; // already a step

            R r = n.options.get(ri);
            int step = steps.size();
            seen.put(page, step);
            // t[1] is the step this one feeds, or -1 for the root.
            steps.add(new DrillCursor.Step<>(n.item, Collections.singletonList(new DrillCursor.Variant<>(n.item, r)), (Integer) t[1], null));
            // a slot's amounts are recorded for every one of its members
            for (var e : n.optionInputs.get(ri).entrySet()) {
                // For example, 3 per craft from a recipe that makes 2 records {3, 2}.
                long[] a = new long[]{((Integer) e.getValue()[1]), index.made(r)};
                amounts.put(Arrays.asList(k, e.getKey()), a);
                if (e.getValue().length > 3) {
                    // Every member maps to the same array, so any of them reads the slot's
                    // amounts.
                    for (I x : (List<I>) e.getValue()[3]) amounts.put(Arrays.asList(k, index.key(x)), a);
                }
            }

            List<Node<I, R>> cs = new ArrayList<>(inputs(n));
            // Reversed so that the first input is popped first from the stack.
            if (order == DrillOrder.DFS) Collections.reverse(cs);
            for (Node<I, R> c : cs) todo.add(new Object[]{c, step});
        }

        // Amounts are looked up by the keys of the producing item and its input; a pair never
        // recorded gives null.
        return new DrillCursor<>(steps, false, (p, c) -> amounts.get(Arrays.asList(index.key(p), index.key(c)))).asPlan();
    }

    // --- internal ---

    private void setFocus(Node<I, R> n) {
        // A node drawn through a lone row is focused as that row, which stands for it.
        if (n != null && through(n)) n = n.parent;
        if (n != focus) trail = null; // moving anywhere else forgets where up came from
        focus = n;
    }

    private Node<I, R> node(I item, long need, Node<I, R> parent, String id) {
        return node(item, need, parent, id, false);
    }

    private Node<I, R> node(I item, long need, Node<I, R> parent, String id, boolean upgrade) {
        Object key = index.key(item);
        // The node is built with empty options and loaded set, so an item left unexpanded is a
        // leaf.
        Node<I, R> n = new Node<>(item, need, parent, -1, null, Collections.emptyList(), Collections.emptyList(), id, key, Collections.emptyList());
        boolean again = false;
        for (Node<I, R> p = parent; p != null; p = p.parent) {
            // Slots and groups repeat their members' keys, so they are not counted as ancestors
            // here.
            if (p.slot() || p.group()) continue;

            // An upgrade recipe's input may equal the root, and only the root.
            if (p.key.equals(key) && (!upgrade || p != root)) again = true;
        }

        // an item already above is not expanded again
        if (again) return n;
        // depth(parent) + 1 is this node's depth once it is linked.
        var o = recipes.options(item, key, parent == null, parent == null ? 0 : depth(parent) + 1);
        if (o == null) {
            // still loading; adopt() fills it later
            n.loaded = false;
            unloaded.add(n);
        } else fill(n, o);
        return n;
    }

    private Node<I, R> slot(List<I> members, List<String> ids, String id, long need, Node<I, R> parent) {
        I shown = members.get(0); // something to name the row with
        // The slot takes its first member's key, and its id from the recipe entry.
        Node<I, R> s = new Node<>(shown, need, parent, -1, null, Collections.emptyList(), Collections.emptyList(), id, index.key(shown), Collections.emptyList());
        s.members = members;
        s.memberIds = ids;
        List<Node<I, R>> ms = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            // Members are built at the slot's full need; only the picked one is used.
            Node<I, R> m = node(members.get(i), need, s, ids.get(i));
            // member is set after node, which may already have queued this node for loading.
            m.member = i;
            ms.add(m);
        }

        s.memberNodes = ms;
        s.children = new ArrayList<>(ms);
        // grouped once no member is still loading; until then adopt() retries
        if (s.loading() || !group(s))
                ungrouped.add(s);
        return s;
    }

    private final List<Node<I, R>> ungrouped = new ArrayList<>();

    /** The namespace of vanilla recipes and items. */
    static final String VANILLA = "minecraft";

    /**
     * Regroups a slot's members: known bases first, then recolourings, then
     * families, and lines the search finds among loose members; groups are
     * further bundled per mod when the members span several mods. The member
     * nodes themselves, and every signature, are unchanged.
     * @return whether the regrouping is final; false when the search still waits
     */
    private boolean group(Node<I, R> s) {
        List<Node<I, R>> row = new ArrayList<>();
        Set<Node<I, R>> placed = Collections.newSetFromMap(new IdentityHashMap<>());

        // known bases first
        boolean knownBase = false;
        // Known bases are placed first, in the rule's order, and count as bases.
        for (BaseRule.Found f : known.find(s.members, this::made)) {
            Node<I, R> b = s.memberNodes.get(f.base);
            row.add(b);
            placed.add(b);
            knownBase = true;
        }

        // members crafted from another member with a dye
        Set<Object> keys = new HashSet<>();
        for (Node<I, R> m : s.memberNodes) keys.add(m.key);
        List<Node<I, R>> recolours = new ArrayList<>();
        for (Node<I, R> m : s.memberNodes) {
            if (!placed.contains(m) && recolour(m, keys)) recolours.add(m);
        }

        // A recolour group needs two or more members and must not be the whole slot.
        boolean recolourNode = recolours.size() > 1 && recolours.size() < s.memberNodes.size();
        if (recolourNode) placed.addAll(recolours);

        // group by family; a family of one is loose
        Map<Object, List<Node<I, R>>> families = new LinkedHashMap<>();
        for (Node<I, R> m : s.memberNodes) {
            if (!placed.contains(m)) families.computeIfAbsent(index.family(m.item), k -> new ArrayList<>()).add(m);
        }

        List<Node<I, R>> loose = new ArrayList<>();
        // Only families of one are loose; larger families become groups below.
        for (List<Node<I, R>> f : families.values()) if (f.size() == 1) loose.add(f.get(0));

        List<BaseRule.Found> found = Collections.emptyList();
        if (search != null && loose.size() == s.memberNodes.size()) {
            // only when every member is loose
            List<I> items = new ArrayList<>();
            for (Node<I, R> m : loose) items.add(m.item);
            found = search.find(items, this::made);
            // the search is not ready yet
            if (found == null) return false;
        }

        Set<Object> mods = new HashSet<>();
        for (Node<I, R> m : s.memberNodes) mods.add(modKey(m));

        // per mod: the nodes to draw, and every member they cover
        Map<Object, List<Node<I, R>>> nodes = new LinkedHashMap<>();
        Map<Object, List<Node<I, R>>> all = new LinkedHashMap<>();

        for (var f : found) {
            // f.base and f.variants index into loose, which here is every member in slot order.
            Node<I, R> b = loose.get(f.base);
            row.add(b);
            placed.add(b);
            List<Node<I, R>> vs = new ArrayList<>();
            for (int v : f.variants) vs.add(loose.get(v));

            placed.addAll(vs);
            Object mod = modKey(vs.get(0));
            // A single variant is drawn as itself rather than wrapped in a group.
            nodes.computeIfAbsent(mod, k -> new ArrayList<>()).add(vs.size() > 1 ? groupOf(s, vs, vs) : vs.get(0));
            all.computeIfAbsent(mod, k -> new ArrayList<>()).addAll(vs);
        }

        // bases counts the known and found bases, which stay at the front of the row.
        int bases = row.size();
        // bases in slot order
        row.sort((x, y) -> Integer.compare(x.member, y.member));

        if (recolourNode) row.add(groupOf(s, recolours, recolours));

        for (List<Node<I, R>> f : families.values()) {
            if (placed.contains(f.get(0))) continue;
            Object mod = modKey(f.get(0));
            nodes.computeIfAbsent(mod, k -> new ArrayList<>()).add(f.size() > 1 ? groupOf(s, f, f) : f.get(0));
            all.computeIfAbsent(mod, k -> new ArrayList<>()).addAll(f);
        }

        for (var mod : nodes.entrySet()) {
            List<Node<I, R>> ns = mod.getValue();

            // a mod gets its own group only when the members span several
            // mods and this one has several nodes
            if (mods.size() > 1 && ns.size() > 1) row.add(groupOf(s, ns, all.get(mod.getKey())));
            else row.addAll(ns);
        }

        // a single found base leads by default when the search says so
        s.base = !knownBase && found.size() == 1 && search.prePicks() ? loose.get(found.get(0).base).member : -1;

        if (row.size() < 2) {
            // groupOf may already have re-tied members to group nodes that are now unused, so
            // every member is tied back to the slot.
            for (Node<I, R> m : s.memberNodes) m.parent = s;
            return true; // nothing folds: the members are all there is
        }

        // after the bases, everything by its first member's slot order
        row.subList(bases, row.size()).sort((x, y) -> Integer.compare(first(x).member, first(y).member));

        for (Node<I, R> n : row) n.parent = s;
        // The slot's children become the grouped row, while memberNodes keeps every member in slot
        // order.
        s.children = row;
        return true;
    }

    /** Whether some recipe of {@code m} takes both another member of the row and a dye. */
    private boolean recolour(Node<I, R> m, Set<Object> row) {
        for (Map<Object, Object[]> in : m.optionInputs) {
            boolean fromRow = false, dye = false;
            for (Object[] e : in.values()) {
                List<I> items = e.length > 3 ? (List<I>) e[3] : Collections.singletonList((I) e[0]);
                for (I x : items) {
                    Object k = index.key(x);
                    // A member's own key does not count as coming from the row.
                    fromRow |= row.contains(k) && !k.equals(m.key);
                    dye |= index.dye(x);
                }
            }

            // Both the other member and the dye must come from the same recipe.
            if (fromRow && dye) return true;
        }

        return false;
    }

    /** The known crafts of an item, for the grouping rules; null while still loading. */
    private List<BaseRule.Made<I>> made(I item) {
        Object k = index.key(item);
        List<BaseRule.Made<I>> out = made.get(k);
        if (out != null) return out;
        // SEARCH stands in for a depth on these lookups.
        var o = recipes.options(item, k, false, SEARCH);
        // Nothing is stored while loading, so the next call asks again.
        if (o == null) return null;

        out = new ArrayList<>();
        for (Option<I, R> r : o) {
            List<I> from = new ArrayList<>();
            for (Object[] e : r.inputs.values()) {
                // A slot input contributes all its members.
                if (e.length > 3) from.addAll((List<I>) e[3]);
                else from.add((I) e[0]);
            }
            out.add(new BaseRule.Made<>(index.category(r.recipe), from));
        }

        made.put(k, out);
        return out;
    }

    /** The mod key a member is bucketed under: its mod, or "" when it has none. */
    private Object modKey(Node<I, R> m) {
        String mod = index.itemMod(m.item);
        // Items with no mod share the "" bucket.
        return mod == null ? "" : mod;
    }

    /** The first member a node stands for, through nested groups. */
    private static <I, R> Node<I, R> first(Node<I, R> n) {
        return n.group() ? first(n.group.get(0)) : n;
    }

    /** One group node under slot {@code s}, drawing {@code children} and standing for {@code members}. */
    private Node<I, R> groupOf(Node<I, R> s, List<Node<I, R>> children, List<Node<I, R>> members) {
        // A group shares its slot's id and key, so the slot's saved entry applies to it. Its item
        // is its first member.
        Node<I, R> g = new Node<>(members.get(0).item, s.need, s, -1, null, Collections.emptyList(), Collections.emptyList(), s.id, s.key, Collections.emptyList());
        g.group = Collections.unmodifiableList(new ArrayList<>(members));
        g.children = new ArrayList<>(children); // the caller's order
        for (Node<I, R> c : children) c.parent = g;
        return g;
    }

    /**
     * Fills an item's options from its recipe options. Recipes that loop back
     * to an item above are dropped; slot members equal to the item itself are
     * removed from the slot. A pinned root keeps only the pinned recipe, and
     * inside a mod branch only vanilla and that mod's recipes are kept when
     * any are.
     */
    private void fill(Node<I, R> n, List<Option<I, R>> all) {
        List<Object> above = new ArrayList<>();
        // above starts with n's own key and skips any slots and groups in between.
        for (Node<I, R> p = n; p != null; p = p.parent) {
            if (p.slot() || p.group()) continue;

            above.add(p.key);
        }

        // the items strictly above this node
        List<Object> higher = new ArrayList<>(above.subList(1, above.size()));
        List<R> options = new ArrayList<>();
        List<Map<Object, Object[]>> inputs = new ArrayList<>();
        List<String> sigs = new ArrayList<>();
        for (Option<I, R> o : all) {
            // a modifier recipe of the root may take the root item itself
            boolean repair = n.parent == null && index.modifier(o.recipe);
            boolean loops = false;
            Map<Object, Object[]> ins = new LinkedHashMap<>();
            for (var in : o.inputs.entrySet()) {
                Object k = in.getKey();
                Object[] e = in.getValue();

                if (e.length > 3) {
                    // a slot loops when a member is above; members equal to
                    // the item are dropped, and one left is a plain input
                    List<I> ms = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    List<I> members = (List<I>) e[3];
                    for (int i = 0; i < members.size(); i++) {
                        Object mk = index.key(members.get(i));
                        // A member found above makes the whole recipe loop, while a member equal
                        // to the item itself is only dropped from the slot.
                        if (higher.contains(mk)) loops = true;
                        if (!mk.equals(n.key)) {
                            ms.add(members.get(i));
                            ids.add(((List<String>) e[4]).get(i));
                        }
                    }

                    // When every member equals the item, the slot cannot be filled, so the recipe
                    // is dropped like a loop.
                    if (ms.isEmpty()) loops = true;
                    else if (ms.size() == 1) e = new Object[]{ms.get(0), e[1], ids.get(0)};
                    else if (ms.size() < members.size()) {
                        // The slot keeps its id e[5] when some members are dropped, so members
                        // [item, a, b] become [a, b] under the same id. When nothing is dropped,
                        // the entry stays as it was.
                        e = new Object[]{ms.get(0), e[1], ids.get(0), ms, ids, e[5]};
                    }
                } else if (above.contains(k)) {
                    // A plain input already above, the item itself included, loops. The one
                    // exception is a modifier recipe of the root, which may take the root item.
                    if (!repair || !k.equals(n.key)) loops = true;
                }

                ins.put(k, e);
            }

            // a pinned root keeps only the pinned recipe
            if (loops || pin != null && n.parent == null && !pin.equals(o.sig)) continue;
            options.add(o.recipe);
            inputs.add(ins);
            sigs.add(o.sig);
        }

        // inside a mod branch keep vanilla and that mod's recipes, when any
        n.branch = groupByMod ? branchMod(n) : null;
        if (n.branch != null) {
            List<Integer> keep = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                String m = index.recipeMod(options.get(i));
                if (VANILLA.equals(m) || n.branch.equals(m)) keep.add(i);
            }

            // When no recipe is vanilla or of the branch mod, every recipe is kept; when all are,
            // nothing changes.
            if (!keep.isEmpty() && keep.size() < options.size()) {
                List<R> o2 = new ArrayList<>();
                List<Map<Object, Object[]>> i2 = new ArrayList<>();
                List<String> s2 = new ArrayList<>();
                for (int i : keep) {
                    o2.add(options.get(i));
                    i2.add(inputs.get(i));
                    s2.add(sigs.get(i));
                }

                options = o2;
                inputs = i2;
                sigs = s2;
            }
        }

        n.options = Collections.unmodifiableList(options);
        n.optionInputs = inputs;
        n.sigs = Collections.unmodifiableList(sigs);
        n.children = null; // rebuilt from the new options
        n.loaded = true;
    }

    /**
     * The mod of the nearest non-vanilla recipe above the node: a recipe row,
     * or the only recipe of an item. Null when there is none.
     */
    private String branchMod(Node<I, R> n) {
        for (Node<I, R> p = n.parent; p != null; p = p.parent) {
            // A row gives its own recipe and a single-recipe item its only one. A multi-recipe
            // item, slot or group gives none, and the climb goes on.
            R r = p.alternative() ? p.owner.options.get(p.alt) : !p.slot() && !p.group() && p.options.size() == 1 ? p.options.get(0) : null;
            String m = r == null ? null : index.recipeMod(r);
            // A recipe with no mod, or a vanilla one, does not set the branch.
            if (m != null && !VANILLA.equals(m)) return m;
        }

        return null;
    }

    /** The distinct inputs of a recipe, amounts summed, alternatives kept together as slots. */
    private static <I, R> Map<Object, Object[]> distinct(RecipeIndex<I, R> index, R r, Function<I, String> itemId) {
        Map<Object, Object[]> out = new LinkedHashMap<>();
        List<I> shown = index.inputs(r);

        // shown and alts are parallel: one entry per recipe slot
        List<List<I>> alts = index.alternatives(r);
        for (int s = 0; s < shown.size(); s++) {
            I it = shown.get(s);
            // Empty recipe positions are skipped.
            if (it == null) continue;

            Object k = index.key(it);
            Object[] e = out.get(k);
            if (e != null) {
                // A repeat of an item already seen only adds its amount. For example, one item in
                // three positions at 1 each gives 3 per craft. Any alternatives listed at the
                // later positions are not read.
                e[1] = (Integer) e[1] + index.amount(it);
                continue;
            }

            List<I> ms = new ArrayList<>();
            List<Object> keys = new ArrayList<>();
            ms.add(it);
            keys.add(k);

            // Positions beyond the alternatives list have no alternatives.
            if (s < alts.size()) {
                for (I a : alts.get(s)) {
                    if (a == null) continue;

                    Object ak = index.key(a);
                    // An alternative that repeats the shown item or an earlier alternative is
                    // skipped.
                    if (keys.contains(ak)) continue;

                    ms.add(a);
                    keys.add(ak);
                }
            }

            // a single distinct item is a plain input
            if (ms.size() < 2) {
                out.put(k, new Object[]{it, index.amount(it), itemId.apply(it)});
                continue;
            }

            // the slot's id comes from its sorted member ids alone, never the amount
            List<String> ids = new ArrayList<>();
            for (I m : ms) ids.add(itemId.apply(m));
            List<String> sorted = new ArrayList<>(ids);
            Collections.sort(sorted);
            // Sorting makes the id independent of member order, so members [b, a] and [a, b] give
            // the same slot id.
            String slot = "slot:" + ids.size() + ":" + Integer.toHexString(String.join("|", sorted).hashCode());

            // The shown item's amount and id lead the entry, and the member list keeps the
            // recipe's order.
            out.put(k, new Object[]{it, index.amount(it), ids.get(0),
                    Collections.unmodifiableList(ms), Collections.unmodifiableList(ids), slot});
        }

        return out;
    }
}
