/*
 * Holds the overlay's shared static state in one of two modes. In the first, a JEC goal is walked
 * node by node with an undo stack. In JEI mode, TARGET and a JeiDrill do the walk. The view field
 * picks GRID or SHAPE, and dismissal is a separate user hide laid over the walk's own hidden
 * state. init only reads the save file into pending, and ensureLoaded applies it on the first call
 * to any public method. Methods that change the goal, the mode, the queue or the done steps write
 * the file again through save.
 */
package net.pelsator.anrro.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.pelsator.anrro.AnrConfig;
import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.builder.BuilderHud;
import net.pelsator.anrro.drill.Crumb;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.SaveTree;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.ViewKeys;
import net.pelsator.anrro.guided.DoneSteps;
import net.pelsator.anrro.guided.TargetState;
import net.pelsator.anrro.jec.Jec;
import net.pelsator.anrro.recipe.Node;
import net.pelsator.anrro.recipe.RecipeSources;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class OverlayState {

    public enum View { GRID, SHAPE }

    private static final String KEY_HAS_GOAL = "hasGoal";
    private static final String KEY_GOAL = "goal";

    /**
     * Root of the node walk; null in JEI mode and after clear.
     */
    private static volatile Node goal;
    /**
     * Current step below the goal; null means the walk is at the goal itself.
     */
    private static volatile Node node;
    /**
     * Nodes stepped through below the goal. Each step builds a new unmodifiable list, so snapshots
     * kept in hist stay valid.
     */
    private static volatile List<Node> trail = Collections.emptyList();
    private static volatile String shapeCategoryUid;
    /**
     * The node walk's own hidden flag; JEI mode uses the drill's flag instead.
     */
    private static volatile boolean hidden;
    private static volatile View view = View.GRID;

    /**
     * User dismissal. It hides the overlay without touching the walk, and REVEAL actions clear it.
     */
    private static volatile boolean dismissed;

    /**
     * Chooses which walk, node or drill, every query and step uses.
     */
    private static volatile boolean jeiMode;
    private static final JeiDrill drill = new JeiDrill();
    private static final TargetState<ItemStack> TARGET = new TargetState<>(ItemStacks.INSTANCE, ItemStack.field_190927_a);

    /**
     * Undo stack for the node walk. Each entry is {node, hidden, trail} captured before a step,
     * and back pops it.
     */
    private static final Deque<Object[]> hist = new ArrayDeque<>();

    private OverlayState() {}

    private static File file;
    private static SaveTree pending;
    /**
     * Starts true, so ensureLoaded does nothing unless init actually read a file.
     */
    private static boolean loaded = true;

    /**
     * A read failure is logged and loaded stays true, so the overlay starts with empty state.
     */
    public static void init(File f) {
        file = f;
        try {
            if (file != null && file.isFile()) {
                pending = NbtTree.read(file);
                loaded = false;
            }
        } catch (Exception e) {
            if (AnrRo.logger != null) AnrRo.logger.warn("[anrro] failed to read overlay state", e);
        }
    }

    // Restores the saved state lazily, on first use. After the first call `loaded` is set
    // and this is a no-op.
    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        SaveTree root = pending;
        pending = null;
        if (root == null) return;
        try {
            // The saved goal is only restored while JEC is active.
            goal = root.getBoolean(KEY_HAS_GOAL) && AnrConfig.jecActive()
                    ? Jec.deserializeGoal((NBTTagCompound) root.getBlob(KEY_GOAL))
                    : null;
            // TARGET.read reports whether the saved state was in JEI mode; if so, the drill is
            // rebuilt for the restored target.
            jeiMode = TARGET.read(root);
            if (jeiMode) drill.reset(TARGET.target(), TARGET.category());
            if (AnrRo.logger != null) AnrRo.logger.info("[anrro] restored overlay goal={} jeiMode={}",
                    goal != null ? goal.name : "null", jeiMode);
        } catch (Exception e) {
            if (AnrRo.logger != null) AnrRo.logger.warn("[anrro] failed to restore overlay state", e);
        }
    }

    /**
     * Node-walk goal with the GRID view and no shape category.
     */
    public static void set(Node newGoal) {
        setInternal(newGoal, null, View.GRID);
    }

    /**
     * Same as set, but keeps the category for the shape view.
     */
    public static void setFromGoggleJec(Node goal, String categoryUid) {
        setInternal(goal, categoryUid, View.GRID);
    }

    // Switches to JEI mode on the given item and saves at once.
    public static void setFromGoggle(ItemStack seed, String categoryUid) {
        goal = null;
        jeiMode = true;
        dismissed = false;
        TARGET.set(seed, categoryUid);
        drill.reset(TARGET.target(), TARGET.category());
        hist.clear();
        view = View.GRID;
        // Marks the state loaded and drops pending, so a later ensureLoaded cannot overwrite this
        // choice with the older saved state.
        loaded = true;
        pending = null;
        save();
    }

    private static void setInternal(Node newGoal, String categoryUid, View v) {
        goal = newGoal;
        jeiMode = false;
        dismissed = false;
        // Clears the JEI target item but keeps its category.
        TARGET.set(null, TARGET.category());
        node = null;
        trail = Collections.emptyList();
        hidden = false;
        hist.clear();
        shapeCategoryUid = categoryUid;
        view = v;
        loaded = true;
        pending = null;
        save();
    }

    // In JEI mode the walk is done by `drill`; otherwise this steps to the first non-base child.
    public static boolean advance(View v) {
        ensureLoaded();
        ViewKeys.Action act = ViewKeys.advance(view == v, isHiddenWalk(), dismissed);
        if (act == ViewKeys.Action.REVEAL) { dismissed = false; return false; }
        view = v;
        if (act == ViewKeys.Action.SHOW) return false;
        if (jeiMode) return drill.advance();
        // The snapshot is pushed before every step, including the step out of the hidden state, so
        // back can undo it.
        hist.addLast(new Object[]{node, hidden, trail});
        // From the hidden state a step shows the goal again, with node null and an empty trail.
        if (hidden) { hidden = false; node = null; trail = Collections.emptyList(); return false; }
        Node cur = (node != null) ? node : goal;
        Node next = (cur != null) ? RecipeSources.current().firstNonBaseChild(cur) : null;
        // Example: goal A, whose first non-base child is B, whose child is C. Two advances give
        // node C and trail [B, C]. If C has no such child, the next advance hides the walk, and
        // the one after that returns to A.
        if (next != null) {
            node = next;
            List<Node> t = new ArrayList<>(trail); t.add(next);
            trail = Collections.unmodifiableList(t);
        } else { hidden = true; node = null; trail = Collections.emptyList(); }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static void back(View v) {
        ensureLoaded();
        ViewKeys.Action act = ViewKeys.back(view == v, isHiddenWalk(), dismissed);
        if (act == ViewKeys.Action.REVEAL) { dismissed = false; return; }
        view = v;
        if (act == ViewKeys.Action.SHOW) return;
        if (jeiMode) { drill.back(); return; }
        // With no history, back first hides a shown overlay. From the hidden state it unhides and
        // descends to the deepest first-non-base child, pushing a snapshot at each step so later
        // backs climb up again.
        if (hist.isEmpty()) {
            if (!hidden) { hidden = true; return; }
            hidden = false;
            // The descent stops after 256 steps even if the chain of children has not ended.
            for (int guard = 0; guard < 256; guard++) {
                Node cur = (node != null) ? node : goal;
                Node next = (cur != null) ? RecipeSources.current().firstNonBaseChild(cur) : null;
                if (next == null) break;
                hist.addLast(new Object[]{node, false, trail});
                node = next;
                List<Node> t = new ArrayList<>(trail); t.add(next);
                trail = Collections.unmodifiableList(t);
            }
            return;
        }
        Object[] s = hist.removeLast();
        // Unchecked casts are needed because hist stores untyped arrays.
        node = (Node) s[0]; hidden = (Boolean) s[1]; trail = (List<Node>) s[2];
    }

    public static boolean isTarget(ItemStack stack) {
        ensureLoaded();
        // Null or empty stacks never match.
        if (stack == null || stack.func_190926_b()) return false;
        if (jeiMode) return TARGET.is(stack);
        // A goal that is not an item node gives an empty stack, so isTarget returns false for it.
        ItemStack cur = (goal != null && goal.item) ? goal.rep : ItemStack.field_190927_a;
        return !cur.func_190926_b()
                && ItemStack.func_179545_c(cur, stack)
                && ItemStack.func_77970_a(cur, stack);
    }

    public static ItemStack targetItem() {
        ensureLoaded();
        if (jeiMode) return TARGET.target();
        return (goal != null && goal.item) ? goal.rep : ItemStack.field_190927_a;
    }

    // Recipe category of the current target.
    public static String targetCategory() {
        ensureLoaded();
        return jeiMode ? TARGET.category() : shapeCategoryUid;
    }

    public static void recalculate() {
        ensureLoaded();
        // Only a JEI-mode drill with a target is rebuilt; the node walk has nothing to recompute.
        if (jeiMode && TARGET.has()) {
            drill.reset(TARGET.target(), TARGET.category());
            return;
        }
    }

    /**
     * Resets both modes, the drill and the view, then saves the empty state.
     */
    public static void clear() {
        ensureLoaded();
        goal = null;
        node = null;
        trail = Collections.emptyList();
        hidden = false;
        dismissed = false;
        shapeCategoryUid = null;
        jeiMode = false;
        TARGET.clear();
        drill.reset(ItemStack.field_190927_a, null);
        hist.clear();
        view = View.GRID;
        save();
    }

    // Hide without losing the goal: position and drill history stay, so reopening
    // continues where the user left off.
    public static void dismiss() { ensureLoaded(); dismissed = true; }

    public static boolean isJeiMode() { ensureLoaded(); return jeiMode; }

    // Current recipe view, taken from the builder while it mirrors, else from the drill.
    public static JeiShapes.View jeiCurrent() {
        ensureLoaded();
        if (BuilderHud.mirrors()) return BuilderHud.current();
        return drill.current();
    }

    // True while the drill is still loading its recipes.
    public static boolean jeiLoading() {
        ensureLoaded();
        return jeiMode && !BuilderHud.mirrors() && drill.loading();
    }

    // Item the current view is focused on.
    public static ItemStack jeiFocus() {
        ensureLoaded();
        if (BuilderHud.mirrors()) return BuilderHud.focus();
        return drill.focus();
    }

    // The drill's step position in JEI mode, else null.
    public static int[] step() { ensureLoaded(); return (jeiMode && !BuilderHud.mirrors()) ? drill.step() : null; }

    // Breadcrumbs of the current path.
    public static List<Crumb<ItemStack>> path() {
        ensureLoaded();
        if (BuilderHud.mirrors()) return BuilderHud.path();
        if (jeiMode) return drill.path();
        // Node mode: the goal comes first with amount 0, followed by each item node of the trail
        // with its own amount. Nodes that are not items are skipped.
        List<Crumb<ItemStack>> out = new ArrayList<Crumb<ItemStack>>();
        if (goal == null) return out;
        if (goal.item) out.add(new Crumb<ItemStack>(goal.rep, 0));
        for (Node n : trail) if (n.item) out.add(new Crumb<ItemStack>(n.rep, n.amount));
        return out;
    }

    // The walk's own hidden state, apart from dismissal.
    private static boolean isHiddenWalk() {
        return jeiMode ? drill.isHidden() : hidden;
    }

    /**
     * Hidden when either dismissed or hidden by the walk itself.
     */
    public static boolean isHidden() { ensureLoaded(); return dismissed || isHiddenWalk(); }
    public static void reveal(View v) {
        ensureLoaded();
        if (dismissed) {
            dismissed = false;          // reopen where the user left, drill state untouched
        } else if (isHiddenWalk()) {
            advance(v);                 // step out of the hidden walk state
        }
        // Set last, so the requested view wins after advance.
        view = v;
    }
    public static void showView(View v) { ensureLoaded(); view = v; }
    public static View getView() { ensureLoaded(); return view; }
    /**
     * Falls back to the goal while the walk has not stepped.
     */
    public static Node getNode() { ensureLoaded(); return node != null ? node : goal; }
    public static Node getGoal() { ensureLoaded(); return goal; }

    public static ItemQueue<ItemStack> queue() {
        ensureLoaded();
        ItemQueue<ItemStack> queue = TARGET.queue(false);
        // An empty queue gets the current target as its single entry, unless it was kept empty.
        if (queue.isEmpty() && Settings.recipeBuilder && !TARGET.keptEmpty()) {
            ItemStack t = targetItem();
            if (!t.func_190926_b())
                queue.restore(new ItemQueue.Entry<ItemStack>(JeiShapes.INDEX.key(t), t.func_77946_l(), targetCategory(), 1));
        }
        return queue;
    }

    // Keeps the queue empty instead of refilling it with the target.
    public static void keepListEmpty() { ensureLoaded(); TARGET.keepEmpty(); }

    /**
     * Callers change the returned queue or done steps and then call these methods to persist them.
     */
    public static void queueChanged() { ensureLoaded(); save(); }

    public static DoneSteps doneSteps() { ensureLoaded(); return TARGET.done(); }

    public static void doneChanged() { ensureLoaded(); save(); }

    /**
     * In JEI mode there is data when TARGET has a target; in node mode when there is a goal.
     */
    public static boolean hasData() { ensureLoaded(); return jeiMode ? TARGET.has() : goal != null; }

    /**
     * Does nothing without a file; failures are logged and never thrown.
     */
    private static void save() {
        if (file == null) return;
        try {
            SaveTree root = new NbtTree();
            // The goal is only written while JEC is present.
            boolean hasGoal = goal != null && RecipeSources.jecPresent();
            root.putBoolean(KEY_HAS_GOAL, hasGoal);
            if (hasGoal) root.putBlob(KEY_GOAL, Jec.serializeGoal(goal));
            // The mode flag is written with the target, so TARGET.read in ensureLoaded can restore
            // JEI mode.
            TARGET.write(root, jeiMode);
            File dir = file.getParentFile();
            // Creates missing parent folders so the first save can succeed.
            if (dir != null && !dir.exists()) dir.mkdirs();
            NbtTree.write(root, file);
        } catch (Exception e) {
            if (AnrRo.logger != null) AnrRo.logger.warn("[anrro] failed to save overlay state", e);
        }
    }
}
