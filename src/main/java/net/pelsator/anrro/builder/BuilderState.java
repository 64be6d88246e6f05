package net.pelsator.anrro.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;

import net.pelsator.anrro.drill.DrillOrder;
import net.pelsator.anrro.drill.FollowPolicy;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.KeyRepeat;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.drill.ScreenRule;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.guided.GuidedPlan;
import net.pelsator.anrro.guided.HCycle;
import net.pelsator.anrro.guided.StepEngine;

/**
 * The state of the recipe builder overlay: it follows the drill target, keeps one tree per listed
 * item (the focused one live, the others parked), handles the overlay's keys and the walk across
 * items, and tells the host when to save. The drawing reads it through the accessors.
 */
public final class BuilderState<I, R> {

    final BuilderHost<I, R> host;

    final RecipeIndex<I, R> index;

    /** The off-thread recipe reads, shared by every tree this state builds. */
    private final Executor reader;

    // The focused tree and the key it was built for: root item, category and count.
    BuildTree<I, R> tree;
    Object treeKey;
    /** The excluded mechanisms the current tree was built with. */
    Set<String> treeExcluded;
    /** The drawing rules the current tree was built with, see {@link #rules()}. */
    int treeRules = -1;
    /** The basic prefixes the current tree was built against. */
    String[] treePrefixes;

    final HCycle cycle = new HCycle();

    int zoom;

    /** When the tree was last (re)built, for rate-limiting rebuilds. */
    long treeTried;
    /** True until the first follow() after construction. */
    boolean firstLook = true;
    /** The "Plan saved" card shows once per session. */
    boolean savedCardShown;

    /** Whether the help card is toggled on. */
    private boolean help;

    /** The builder's tutorial button: run once HELP has been held until every letter is lit. */
    public static Runnable tutorial;
    /** Run on each press of HELP: shows the tour's hand. */
    public static Runnable helper;
    /** How long HELP is held for each letter of the help label to light up. */
    static final long HELP_LETTER_MS = 150;
    /** When HELP went down on the open builder, or -1 while it is up. */
    private long helpDownAt = -1;
    private int helpLit = -1;

    /**
     * Field initializers run before this body, so repeats already has its length here.
     */
    public BuilderState(BuilderHost<I, R> host, Executor reader) {
        for (int i = 0; i < repeats.length; i++)
            repeats[i] = new KeyRepeat(BuilderKeys.repeats(BuilderKeys.action(i)));
        this.host = host;
        this.index = host.index();
        // Every tree's reads share this one queue.
        this.reader = new ReadQueue(reader);
    }

    /** One update per frame: follow the selection and let loading trees adopt their reads. */
    public void tick() {
        try {
            follow();
            preselectNow();
            long now = host.now();
            // adoptNow rate-limits how often loading trees take up finished reads.
            if (BuilderLook.adoptNow(now, adopted)) {
                adopted = now;
                if (tree != null && tree.loading()) {
                    tree.adopt();
                    tree.remaining();
                }
                for (Other<I, R> o : others.values()) {
                    if (!o.tree.loading()) continue;
                    o.tree.adopt();
                    o.tree.remaining();
                }
            }
            // A preselection adopted during this tick is persisted at once.
            if (tree != null && tree.preselected())
                save();
            syncOthers();
            refreshNumbers();
            settleWaiting();
        } catch (Throwable t) {
            host.warn("[anrro] recipe builder retarget failed", t);
        }
    }

    /** Handle one builder key press. */
    public void onKey(BuilderKeys.Action action, boolean shift) {
        // Following first makes the key act on the tree for the current target.
        follow();
        if (tree == null) return;

        if (action == BuilderKeys.Action.HELP) {
            if (helper != null) helper.run();
            if (active())
                help = !help;
            return;
        }
        // Ghost handling comes before every other key. TOGGLE is seen there first, so it drops the
        // ghosts.
        if (!ghosts.isEmpty() && ghostKey(action)) {
            // A removed tree on screen handles the key itself.
            return;
        }
        if (action == BuilderKeys.Action.TOGGLE) {
            help = false;
            host.browseReset();
            // Shift-toggle outside the builder only moves the H cycle and opens nothing.
            if (shift && !cycle.builder()) {
                cycle.shiftH();
                return;
            }
            boolean wasActive = active();
            boolean screen = host.screenOpen();
            // Any state other than the builder closes what the host shows.
            if (cycle.h(!tree.loading() && tree.remaining() > 0, screen) != HCycle.State.BUILDER) {
                host.dismiss();
            }
            // The card and tutorial event below follow only a hide from the open builder.
            if (!wasActive) return;
            // This is read before hide() recalculates.
            boolean done = tree.done();
            hide();
            if (BuilderKeys.savedCard(savedCardShown)) {
                savedCardShown = true;
                host.card("Plan saved",
                        "The guide shows each step",
                        "{H} again: out of the way");
            }
            guide(done ? Guide.Event.BUILD_SAVED : Guide.Event.BUILD_HIDE_USED);
            return;
        }
        // Browse and zoom are handled before the active check, so they work while the builder is
        // closed.
        int browse = BuilderKeys.guideBrowse(action, active(), guidedShown());
        if (browse != 0) {
            host.browse(browse);
            return;
        }
        int z = BuilderKeys.zoom(action, active());
        if (z != 0) {
            zoom = BuilderLook.zoomLevel(zoom, z);
            return;
        }
        if (!active()) return;

        switch (action) {
            case UP -> { if (tree.up())
                guide(tree.focus().isItem() ? Guide.Event.BUILD_MOVE_USED : Guide.Event.BUILD_CHOOSE_USED); }
            case DOWN -> { if (tree.down()) guide(Guide.Event.BUILD_MOVE_USED); }
            case LEFT, RIGHT -> {
                // A step to the side tries within the tree first, then crosses to the neighbouring
                // item's tree.
                if (tree.side(action == BuilderKeys.Action.LEFT ? -1 : 1)
                        || cross(action == BuilderKeys.Action.LEFT ? -1 : 1))
                    guide(tree.focus().isItem() ? Guide.Event.BUILD_SIDE_USED : Guide.Event.BUILD_CHOOSE_USED);
            }
            case ENTER -> {
                if (tree.enter() == null) return;
                guide(Guide.Event.BUILD_CONFIRM);
                save();
            }
            // Shift-BACK redoes, plain BACK undoes.
            case BACK -> {
                // BACK at the root removes the item from the list.
                if (!shift && tree.focus() == tree.root()) {
                    removeListed();
                    return;
                }
                if (shift)
                    tree.redo();
                else
                    back();
                guide(Guide.Event.BUILD_UNDO_USED);
                save();
            }
            default -> {}
        }
        afterStep();
    }


    public boolean help() {
        return help && active();
    }

    /** One repeat clock per builder key. */
    private final KeyRepeat[] repeats = new KeyRepeat[BuilderKeys.Action.values().length];

    /**
     * Feed every builder key's pressed state through its repeat clock and handle the presses
     * that fire.
     */
    public void keys(boolean[] drained, boolean shift, boolean allow, long now) {
        holdHelp(allow && drained.length > BuilderKeys.Action.HELP.ordinal()
                && drained[BuilderKeys.Action.HELP.ordinal()] && active(), now);
        // Bounded by both arrays, so a shorter or longer pressed array is tolerated.
        for (int i = 0; i < drained.length && i < repeats.length; i++) {
            if (!repeats[i].update(allow && drained[i], now)) continue;
            try {
                BuilderKeys.Action action = BuilderKeys.action(i);
                // VIEW acts as a shift-toggle.
                if (action == BuilderKeys.Action.VIEW)
                    onKey(BuilderKeys.Action.TOGGLE, true);
                else
                    onKey(action, shift && BuilderKeys.shiftApplies(action));
            } catch (Throwable t) {
                host.warn("[anrro] recipe builder key failed", t);
            }
        }
    }

    /** Lights the help label's letters while HELP is held on the open builder; all lit runs the tutorial once. */
    private void holdHelp(boolean down, long now) {
        if (!down) {
            helpDownAt = -1;
            helpLit = -1;
            return;
        }
        if (helpDownAt < 0) helpDownAt = now;
        int letters = BuilderKeys.helpLabel(true).length();
        int lit = (int) Math.min(letters, (now - helpDownAt) / HELP_LETTER_MS);
        if (lit == letters && helpLit < letters && tutorial != null) tutorial.run();
        helpLit = lit;
    }

    /** Letters of the help label lit by holding HELP, or -1 while it is up. */
    public int helpLit() {
        return helpLit;
    }

    boolean guide(Guide.Event event) {
        return host.tutorial(event);
    }

    /** Fire the tutorial event that fits where the focus now stands. */
    void afterStep() {
        if (tree == null || !cycle.builder()) return;
        BuildTree.Node<I, R> focus = tree.focus();
        if (tree.done()) {
            guide(Guide.Event.BUILD_DONE);
            return;
        }
        // The choices event fires only when the unconfirmed-item event did not.
        boolean shown = focus.isItem() && tree.mark(focus) == Choices.Mark.CLEAR
                && guide(Guide.Event.BUILD_ON_UNCONFIRMED);
        if (!shown && tree.pending(focus))
            guide(Guide.Event.BUILD_CHOICES);
    }

    /** The item key whose tree should adopt {@link #preselectCat}; null when nothing is pending. */
    Object preselectKey;
    String preselectCat;
    /** Set by a goggle click, consumed by the next follow(). */
    boolean goggled;
    /** Trees removed from the list but still shown in the row until re-added or dropped. */
    final List<Ghost<I, R>> ghosts = new ArrayList<>();
    /** The queue version the ghosts were placed at. */
    int ghostVersion;
    /** Parked trees of the other listed items, by item key. */
    final Map<Object, Other<I, R>> others = new HashMap<>();
    int othersVersion = -1;
    int targetSynced = -1;
    /** Position of the focused tree in the last {@link #listed()}. */
    int listedAt;
    int besideBefore;
    /** Position of the focused tree in the last {@link #row()}. */
    int rowAt;
    /** The goggle opened on the guide and waits for the tree to have something to show. */
    boolean waiting;
    long adopted;
    LiveRecipes<I, R> live;
    Object guidedFor;
    DrillOrder guidedOrder;
    GuidedPlan<I, R> guided;
    Object numbersFor;
    Map<Object, Integer> numbers = Collections.emptyMap();

    /** Apply a pending preselected recipe once the matching item's tree exists. */
    void preselectNow() {
        // Only the item part of the tree key is compared; category and count may differ.
        if (preselectKey == null || tree == null || !preselectKey.equals(key(treeKey))) return;
        tree.preselect(preselectCat);
        preselectKey = null;
        if (tree.preselected()) save();
    }

    /** Remember the recipe category to adopt when this item's tree is built. */
    public void preselect(I item, String category) {
        preselectKey = index.key(item);
        preselectCat = category;
    }

    /** Goggle clicked: drop any ghosts and arm the goggle for the next follow(). */
    public boolean opensFor() {
        dropGhosts("goggle click");
        goggled = true;
        host.browseReset();
        return BuilderKeys.opensOnGoggle(false);
    }

    /** Drop every tree and close the overlay. */
    public void clear() {
        if (live != null) live.close();
        // Parked trees hold their own reads, and these must be closed too.
        for (Other<I, R> o : others.values()) o.live.close();
        others.clear();
        live = null;
        tree = null;
        treeKey = null;
        ghosts.clear();
        goggled = false;
        waiting = false;
        cycle.off();
    }

    /** Drop every tree so the next update rebuilds them from fresh reads. */
    public void reread() {
        if (live != null) live.close();
        for (Other<I, R> o : others.values()) o.live.close();
        others.clear();
        live = null;
        tree = null;
        treeKey = null;
        ghosts.clear();
        othersVersion = -1;
        // The resets force syncOthers and the step numbers to be rebuilt on the next tick.
        numbersFor = null;
    }

    void back() {
        tree.undo();
    }

    /**
     * Remove the current item from the list. When the tree on screen is that item's, it stays in
     * the row as a ghost that Enter can re-add.
     */
    void removeListed() {
        ItemQueue<I> queue = host.queue();
        ItemQueue.Entry<I> current = queue.current();
        // The tree on screen is not the current entry's, so the entry is removed with no ghost,
        // and the target moves to the new current entry or is cleared.
        if (current == null || !sameItem(treeKey, current.key)) {
            if (current != null) queue.remove(current.key);
            host.queueChanged();
            current = queue.current();
            if (current == null) host.clearTarget();
            else host.select(current.item, current.category);
            return;
        }
        // Remember which item the removed tree stood behind, so the ghost keeps its place.
        List<Slot<I, R>> before = row();
        Object after = rowAt > 0 ? before.get(rowAt - 1).key : null;
        int removedAt = queue.entries().indexOf(current);
        queue.remove(current.key);
        List<ItemQueue.Entry<I>> left = queue.entries();
        // The entry that moved into the removed position, or the new last entry. Removing index 2
        // of three entries leaves two, and min(2, 1) picks index 1.
        ItemQueue.Entry<I> next = left.isEmpty() ? null : left.get(Math.min(removedAt, left.size() - 1));
        if (next != null) queue.focus(next.key);
        host.queueChanged();
        host.info("[anrro] builder -> REMOVE " + current.key + ": queue " + queue.entries());
        // The ghost takes over the tree and its reads without closing them, so Enter can re-add
        // the item with its choices intact.
        ghosts.add(new Ghost<>(new Other<>(treeKey, tree, live, treeExcluded, treeRules),
                current, after));
        // This is read after the removal, focus change and queueChanged, so follow() sees an
        // unchanged version and keeps the ghost until the list changes again.
        ghostVersion = queue.version();
        tree.ghost(true);
        if (next != null)
            host.select(next.item, next.category);
        else
            host.keepListEmpty();
    }

    /**
     * One removed tree, kept in the row. {@code after} is the key of the item it stood behind,
     * or null when it stood first.
     */
    static final class Ghost<I, R> {
        final Other<I, R> was;
        final ItemQueue.Entry<I> entry;
        final Object after;

        Ghost(Other<I, R> was, ItemQueue.Entry<I> entry, Object after) {
            this.was = was;
            this.entry = entry;
            this.after = after;
        }
    }

    /** Handle a key while ghosts exist; returns whether the key was consumed. */
    private boolean ghostKey(BuilderKeys.Action action) {
        if (action == BuilderKeys.Action.TOGGLE) {
            dropGhosts("hidden");
            if (tree != null) return false;
            cycle.off();
            return true;
        }
        if (!ghostShown()) return false;
        return switch (action) {
            case LEFT, RIGHT, HELP, SCROLL_IN, SCROLL_OUT -> false;
            case ENTER -> { reAdd(); yield true; }
            default -> true;
        };
    }

    /** Enter on the ghost: put its item back in the list at its slot. */
    void reAdd() {
        Ghost<I, R> ghost = shown();
        if (ghost == null) return;
        // The list position is the number of non-ghost slots before it.
        int at = 0;
        for (Slot<I, R> s : row()) {
            if (s.ghost == ghost) break;
            if (s.ghost == null) at++;
        }
        ghosts.remove(ghost);
        ItemQueue<I> queue = host.queue();
        live = ghost.was.live;
        live.front(true);
        treeKey = ghost.was.key;
        treeExcluded = ghost.was.excluded;
        treeRules = ghost.was.rules;
        // shown() matched on tree, so tree is the ghost's own tree here.
        tree.ghost(false);
        tree.rest(false);
        queue.reinsert(ghost.entry, at);
        host.queueChanged();
        host.info("[anrro] builder -> RE-ADD " + ghost.entry.key + ": queue " + queue.entries());
        ghostVersion = queue.version();
        // Forces syncOthers to rebuild the parked set against the restored list.
        othersVersion = -1;
        host.select(ghost.entry.item, ghost.entry.category);
    }

    /** Drop every ghost; if one was on screen, hand the focus to the current list item. */
    void dropGhosts(String why) {
        if (ghosts.isEmpty()) return;
        // This must be read before the clear, because shown() searches the ghosts.
        boolean onGhost = ghostShown();
        for (Ghost<I, R> g : ghosts) {
            host.info("[anrro] builder -> ghost of " + g.entry.key + " gone: " + why);
            g.was.live.close();
        }
        ghosts.clear();
        if (!onGhost) return;
        tree = null;
        treeKey = null;
        live = null;
        ItemQueue.Entry<I> current = host.queue().current();
        if (current == null) {
            host.clearTarget();
            return;
        }
        Other<I, R> next = others.remove(current.key);
        // With no parked tree for the current item, tree stays null and the next follow() builds
        // one.
        if (next == null) return;
        tree = next.tree;
        live = next.live;
        live.front(true);
        treeKey = next.key;
        treeExcluded = next.excluded;
        treeRules = next.rules;
        tree.rest(false);
    }

    /** The ghost whose tree is on screen, or null. */
    Ghost<I, R> shown() {
        for (Ghost<I, R> g : ghosts) if (tree == g.was.tree) return g;
        return null;
    }

    public boolean ghostShown() {
        return shown() != null;
    }

    void hide() {
        host.recalculate();
    }

    /** Persist the choices and rebuild what depends on them. */
    void save() {
        host.saveChoices();
        host.recalculate();
    }

    /**
     * Follow the drill target: reuse, park or rebuild the tree so it matches the target item,
     * category and count, and open it when the goggle asked for it.
     */
    void follow() {
        if (!ghosts.isEmpty()) {
            // The ghosts hold until the list changes.
            if (host.queue().version() == ghostVersion) return;
            dropGhosts("list changed");
        }
        syncTarget();
        if (tree != null) tree.hideConfirmed(Settings.hideConfirmed);
        String[] prefixes = Settings.basicPrefixes();
        // This compares array identity, not contents, so any new array returned by basicPrefixes()
        // re-runs the rules, even when its entries are equal.
        if (tree != null && prefixes != treePrefixes) tree.rulesChanged();
        treePrefixes = prefixes;
        I target = host.target();
        // This is captured before the early return, so firstLook clears on the first call even
        // when there is no target.
        boolean first = firstLook;
        firstLook = false;
        if (target == null || index.isEmpty(target)) return;

        String cat = host.targetCategory();
        ItemQueue.Entry<I> listed = listedTarget(target, cat);
        Object key = listed != null ? listed.key : index.key(target);
        String pin = listed != null ? listed.recipe : null;
        // At least one, so an unlisted target still plans for one item.
        long count = Math.max(1, host.queue().count(key));
        // A tree key is the list (item key, category, count). key() reads element 0 and sameReads
        // compares elements 0 and 1, so this order must not change.
        Object desired = Arrays.asList(key, cat, count);
        long nowMs = host.now();
        // A goggle click on the item already built opens it right away. The rebuild check below
        // may still replace the tree.
        if (tree != null && desired.equals(treeKey) && goggled) {
            goggled = false;
            if (BuilderKeys.opensTree(true, false, first))
                open();
        }
        Set<String> excluded = Settings.excludedMechanisms();
        if (tree != null && !BuilderKeys.rebuild(
                desired.equals(treeKey), excluded.equals(treeExcluded) && rules() == treeRules, !tree.root().leaf(),
                nowMs, treeTried, host.loadingWindowEnd()))
            return;
        treeTried = nowMs;

        boolean retry = tree != null && desired.equals(treeKey);
        // The parked tree for the new target is taken out before any park() below, so parking the
        // old tree cannot collide with it.
        Other<I, R> kept = others.remove(key);
        // Only the count changed: the recipe reads can be reused.
        boolean countOnly = tree != null && !retry && sameReads(treeKey, desired)
                && sameSettings(excluded);
        // The old tree is parked only when it belonged to a different item that is still listed.
        // Otherwise its reads are closed, except when only the count changed, in which case they
        // are reused below.
        if (tree != null && !retry && !sameItem(treeKey, key) && host.queue().count(key(treeKey)) > 0) {
            // The old tree's item is still listed: keep it parked.
            park();
        } else if (live != null && !countOnly) {
            live.close();
            live = null;
        }
        // A parked tree is adopted only when item, category, count, exclusions and rules all
        // match. Any mismatch means a fresh build.
        if (kept != null && kept.key.equals(desired) && kept.excluded.equals(excluded)
                && kept.rules == rules()) {
            tree = kept.tree;
            live = kept.live;
            live.front(true);
            tree.hideConfirmed(Settings.hideConfirmed);
            tree.rest(false);
            treeKey = desired;
            treeExcluded = excluded;
            treeRules = rules();
            boolean clicked = goggled;
            goggled = false;
            if (BuilderKeys.opensTree(clicked, true, first))
                open();
            return;
        }
        // A parked tree that does not match is discarded along with its reads.
        if (kept != null) kept.live.close();
        // Non-null here only in the count-only case, where the old reads serve the new tree.
        if (live == null)
            live = reads(cat, excluded);
        live.front(true);
        tree = new BuildTree<>(new FollowPolicy<>(index, Settings.followMode, cat, excluded),
                index.copy(target), host::signature, index::id,
                host.choices(), host.names(), live, bases(), count, pin, key);
        treeKey = desired;
        treeExcluded = excluded;
        treeRules = rules();
        tree.hideConfirmed(Settings.hideConfirmed);
        int found = tree.root().options.size();
        // A retry that still finds nothing logs nothing, so repeated retries do not flood the log.
        if (!retry || found > 0)
            host.info("[anrro] builder tree for " + host.names().item(target) + " (category " + cat + "): "
                    + (tree.root().loading() ? "reading recipes" : found + " recipe(s)")
                    + (retry ? " - found on retry" : ""));
        // A retry opens the tree only when the goggle was clicked.
        boolean clicked = goggled;
        goggled = false;
        // Without a click, a retry only refreshes the tree and never opens it.
        if (retry && !clicked) return;
        if (BuilderKeys.opensTree(clicked, !retry, first)) open();
    }

    /**
     * Open the goggle: the tree when it has something to show, otherwise the guide, waiting for
     * the tree when {@link BuilderKeys.GoggleShows#WAIT}.
     */
    void open() {
        waiting = false;
        BuilderKeys.GoggleShows shows = shows();
        // For anything but the tree, the guide opens, and the tree is awaited only for WAIT.
        if (shows != BuilderKeys.GoggleShows.TREE) {
            cycle.guide();
            host.showShape();
            waiting = shows == BuilderKeys.GoggleShows.WAIT;
            return;
        }
        cycle.open();
        host.showShape();
        afterStep();
    }

    /** What opening the goggle should show, read from live inputs. */
    BuilderKeys.GoggleShows shows() {
        boolean loading = tree != null && tree.loading();
        boolean choice = tree != null && tree.remaining() > 0;
        boolean complete = tree != null && tree.done() && !tree.root().leaf();
        return BuilderKeys.goggleShows(Settings.alwaysShowBuilder, cycle.builder(), loading, choice, complete);
    }

    /** Settle a pending wait: open the tree once it has something to show, or give up the wait. */
    void settleWaiting() {
        if (!waiting) return;
        // The wait is abandoned once the tree is gone, the guide was left, or the builder is
        // already open.
        if (tree == null || !cycle.guided() || cycle.builder()) { waiting = false; return; }
        BuilderKeys.GoggleShows shows = shows();
        if (shows == BuilderKeys.GoggleShows.WAIT) return;
        waiting = false;
        if (shows == BuilderKeys.GoggleShows.TREE) {
            cycle.open();
            afterStep();
        }
    }

    public boolean active() {
        return Settings.recipeBuilder && cycle.builder() && tree != null
                && ScreenRule.builder(host.screenOpen());
    }

    /** Whether the guide for the current tree is shown. */
    public boolean guidedShown() {
        return Settings.recipeBuilder && tree != null
                && cycle.guided();
    }

    /** Whether the open tree is still reading recipes, or is a bare leaf while the world loads. */
    public boolean loading() {
        return Settings.recipeBuilder && tree != null
                && (tree.root().loading() || (tree.root().leaf() && host.worldLoading()));
    }

    public BuildTree<I, R> tree() {
        return tree;
    }

    /** A tree that is not focused, with the key and settings it was built for. */
    static final class Other<I, R> {
        final Object key;
        final BuildTree<I, R> tree;
        final LiveRecipes<I, R> live;
        final Set<String> excluded;
        final int rules;

        Other(Object key, BuildTree<I, R> tree, LiveRecipes<I, R> live, Set<String> excluded, int rules) {
            this.key = key;
            this.tree = tree;
            this.live = live;
            this.excluded = excluded;
            this.rules = rules;
        }
    }

    /** The item key of a tree key. */
    static Object key(Object treeKey) {
        return treeKey == null ? null : ((List<?>) treeKey).get(0);
    }

    static boolean sameItem(Object treeKey, Object item) {
        return treeKey != null && key(treeKey).equals(item);
    }

    /** Same item and category, so the same recipe reads serve both keys. */
    static boolean sameReads(Object a, Object b) {
        return a != null && b != null && ((List<?>) a).subList(0, 2).equals(((List<?>) b).subList(0, 2));
    }

    static int rules() {
        // Packs both drawing settings into one int. For example, findColoring 3 with groupByMod on
        // gives 7. It stays distinct per pair while findColoring is not negative, and the initial
        // treeRules of -1 never matches it.
        return Settings.findColoring * 2 + (Settings.groupByMod ? 1 : 0);
    }

    boolean sameSettings(Set<String> excluded) {
        return excluded.equals(treeExcluded) && rules() == treeRules;
    }

    /** Put the focused tree to rest among the others. */
    void park() {
        tree.rest(true);
        live.front(false);
        others.put(key(treeKey), new Other<>(treeKey, tree, live, treeExcluded, treeRules));
        live = null;
    }

    LiveRecipes<I, R> reads(String cat, Set<String> excluded) {
        FollowPolicy<I, R> policy = new FollowPolicy<>(index, Settings.followMode, cat, excluded);
        BiFunction<I, Boolean, List<BuildTree.Option<I, R>>> read = BuilderKeys.untilGoggled(
                BuildTree.reader(policy, host::signature, index::id), index::category,
                () -> BuilderKeys.goggledToFind(cat, excluded, host.now(), host.loadingWindowEnd()));
        return new LiveRecipes<>(read, reader);
    }

    /** The list entry for the target: the current entry if it matches exactly, else any with its key. */
    ItemQueue.Entry<I> listedTarget(I target, String cat) {
        ItemQueue<I> queue = host.queue();
        ItemQueue.Entry<I> current = queue.current();
        // The current entry wins only on an exact item and category match; otherwise the first
        // entry with the item's key is used.
        if (current != null && index.exactSame(current.item, target) && Objects.equals(current.category, cat))
            return current;
        Object plain = index.key(target);
        for (ItemQueue.Entry<I> e : queue.entries())
            if (e.key.equals(plain)) return e;
        return null;
    }

    /** After a list change, point the drill target at the current list entry. */
    void syncTarget() {
        ItemQueue<I> queue = host.queue();
        // This runs once per queue version, so a target the user picks is not overridden until the
        // list changes.
        if (queue.version() == targetSynced) return;
        targetSynced = queue.version();
        ItemQueue.Entry<I> current = queue.current();
        if (current != null && !host.isTarget(current.item))
            host.select(current.item, current.category);
    }

    /** Keep a parked tree for every other listed item, and drop those no longer listed. */
    void syncOthers() {
        ItemQueue<I> queue = host.queue();
        Set<String> excluded = Settings.excludedMechanisms();
        boolean settings = true;
        for (Other<I, R> o : others.values())
            settings &= o.excluded.equals(excluded) && o.rules == rules();
        // Nothing changed, so the parked trees are kept and only the hide-confirmed setting is
        // re-applied.
        if (queue.version() == othersVersion && settings) {
            for (Other<I, R> o : others.values()) o.tree.hideConfirmed(Settings.hideConfirmed);
            return;
        }
        othersVersion = queue.version();
        Object current = key(treeKey);
        Set<Object> listed = new HashSet<>();
        for (ItemQueue.Entry<I> e : queue.entries()) {
            listed.add(e.key);
            // The focused item's tree is not parked.
            if (e.key.equals(current)) continue;
            // The count is cast to long because the focused tree's key also holds a long, and
            // List.equals compares an Integer and a Long as unequal; without the cast every parked
            // tree would be rebuilt on each pass.
            Object desired = Arrays.asList(e.key, e.category, (long) e.count);
            Other<I, R> o = others.get(e.key);
            if (o != null && o.key.equals(desired) && o.excluded.equals(excluded) && o.rules == rules()) continue;
            // Reuse the reads when only the count changed.
            LiveRecipes<I, R> reads = o != null && sameReads(o.key, desired) && o.excluded.equals(excluded)
                    && o.rules == rules() ? o.live : null;
            if (o != null && reads == null) o.live.close();
            if (reads == null) reads = reads(e.category, excluded);
            BuildTree<I, R> t = newTree(new FollowPolicy<>(index, Settings.followMode, e.category, excluded),
                    index.copy(e.item), reads, e.count, e.recipe, e.key);
            t.rest(true);
            others.put(e.key, new Other<>(desired, t, reads, excluded, rules()));
        }
        Iterator<Map.Entry<Object, Other<I, R>>> it = others.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Other<I, R>> e = it.next();
            // Unlisted entries are removed here, and so is the focused item's, since its tree is
            // the live one.
            if (listed.contains(e.getKey()) && !e.getKey().equals(current)) continue;
            e.getValue().live.close();
            it.remove();
        }
    }

    /** The trees in list order (null where none is built yet); sets {@link #listedAt}. */
    List<BuildTree<I, R>> listed() {
        List<BuildTree<I, R>> out = new ArrayList<>();
        listedAt = -1;
        Object current = key(treeKey);
        for (ItemQueue.Entry<I> e : host.queue().entries()) {
            if (e.key.equals(current)) {
                listedAt = out.size();
                out.add(tree);
                continue;
            }
            Other<I, R> o = others.get(e.key);
            out.add(o != null ? o.tree : null);
        }
        // A ghost on screen is not listed; the listed trees are returned without it, and listedAt
        // stays -1.
        if (listedAt < 0 && ghostShown()) return out;
        // An unlisted tree stands alone.
        if (listedAt < 0 && tree != null) {
            out.clear();
            out.add(tree);
            listedAt = 0;
        }
        return out;
    }

    /** The trees beside the focused one, in row order; sets {@link #besideBefore}. */
    public List<BuildTree<I, R>> beside() {
        List<BuildTree<I, R>> out = new ArrayList<>();
        besideBefore = 0;
        if (!ghosts.isEmpty()) {
            List<Slot<I, R>> row = row();
            for (int i = 0; i < row.size(); i++) {
                BuildTree<I, R> t = row.get(i).tree;
                if (t != null && i != rowAt) {
                    if (i < rowAt) besideBefore++;
                    out.add(t);
                }
            }
            return out;
        }
        Object current = key(treeKey);
        boolean after = false;
        for (ItemQueue.Entry<I> e : host.queue().entries()) {
            if (e.key.equals(current)) {
                after = true;
                continue;
            }
            Other<I, R> o = others.get(e.key);
            if (o == null) continue;
            if (!after) besideBefore++;
            out.add(o.tree);
        }
        return out;
    }

    public int besideBefore() {
        return besideBefore;
    }

    /** The 1-based list position of a tree, or 0 when it is not listed. */
    public int itemNumber(BuildTree<I, R> t) {
        List<ItemQueue.Entry<I>> entries = host.queue().entries();
        Object current = key(treeKey);
        for (int i = 0; i < entries.size(); i++) {
            Object k = entries.get(i).key;
            Other<I, R> o = others.get(k);
            // && binds tighter than ||, so the focused tree counts only when it is not a ghost and
            // its key is listed. Any parked tree counts by identity.
            if (t == tree && !t.ghost() && k.equals(current) || o != null && o.tree == t) return i + 1;
        }
        return 0;
    }

    /** Choices left across the focused tree (unless a ghost) and all parked ones. */
    public int remaining() {
        int n = tree.ghost() ? 0 : tree.remaining();
        for (Other<I, R> o : others.values()) n += o.tree.remaining();
        return n;
    }

    /** Move the focus to the neighbouring listed item's tree. */
    boolean cross(int delta) {
        if (!ghosts.isEmpty()) return crossRow(delta);
        List<BuildTree<I, R>> trees = listed();
        Roots.Landing<I, R> to = Roots.cross(trees, listedAt, delta);
        if (to == null) return false;
        // to.tree indexes the trees from listed(), which run one per queue entry in queue order.
        ItemQueue.Entry<I> entry = host.queue().entries().get(to.tree);
        Other<I, R> other = others.remove(entry.key);
        // Null when the neighbour's parked tree is not built yet; the move is refused.
        if (other == null) return false;
        park();
        tree = other.tree;
        live = other.live;
        live.front(true);
        treeKey = other.key;
        treeExcluded = other.excluded;
        treeRules = other.rules;
        tree.rest(false);
        tree.focusOn(to.node);
        host.queue().focus(entry.key);
        host.queueChanged();
        // Recording the new version stops the next syncOthers from rebuilding the parked set over
        // a change made here.
        othersVersion = host.queue().version();
        host.select(entry.item, entry.category);
        return true;
    }

    /**
     * One position in the row: a listed item (with its tree, if built) or a ghost.
     */
    static final class Slot<I, R> {
        final Object key;
        final BuildTree<I, R> tree;
        final ItemQueue.Entry<I> entry;   // null for a ghost
        final Ghost<I, R> ghost;          // null for a listed item

        Slot(Object key, BuildTree<I, R> tree, ItemQueue.Entry<I> entry, Ghost<I, R> ghost) {
            this.key = key;
            this.tree = tree;
            this.entry = entry;
            this.ghost = ghost;
        }
    }

    /** The row: the listed items with the ghosts placed where they stood; sets {@link #rowAt}. */
    List<Slot<I, R>> row() {
        List<Slot<I, R>> out = new ArrayList<>();
        Object current = key(treeKey);
        boolean onGhost = ghostShown();
        for (ItemQueue.Entry<I> e : host.queue().entries()) {
            Other<I, R> o = others.get(e.key);
            // While a ghost is on screen, the current item's slot shows its parked tree, not the
            // focused one.
            BuildTree<I, R> t = !onGhost && e.key.equals(current) ? tree : o != null ? o.tree : null;
            out.add(new Slot<>(e.key, t, e, null));
        }
        for (Ghost<I, R> g : ghosts) {
            int at = 0;
            // A ghost with no predecessor goes first. One whose predecessor is no longer in the
            // row goes last.
            if (g.after != null) {
                at = out.size();
                for (int i = 0; i < out.size(); i++)
                    if (out.get(i).key.equals(g.after)) at = i + 1;
            }
            out.add(at, new Slot<>(g.entry.key, g.was.tree, null, g));
        }
        rowAt = -1;
        for (int i = 0; i < out.size(); i++)
            if (out.get(i).tree == tree && tree != null) rowAt = i;
        return out;
    }

    /** {@link #cross} across the row, ghosts included. */
    boolean crossRow(int delta) {
        List<Slot<I, R>> row = row();
        List<BuildTree<I, R>> trees = new ArrayList<>();
        for (Slot<I, R> s : row) trees.add(s.tree);
        Roots.Landing<I, R> to = Roots.cross(trees, rowAt, delta);
        if (to == null) return false;
        Slot<I, R> slot = row.get(to.tree);
        Other<I, R> other = slot.ghost != null ? slot.ghost.was : others.remove(slot.key);
        if (other == null) return false;
        // Leaving a ghost does not park it. It stays in ghosts with its reads, and only the focus
        // lets go of them.
        if (ghostShown()) {
            tree.rest(true);
            tree.ghost(true);
            live = null;
        } else {
            park();
        }
        tree = other.tree;
        live = other.live;
        // A ghost's reads are not brought to the front.
        if (slot.ghost == null) live.front(true);
        treeKey = other.key;
        treeExcluded = other.excluded;
        treeRules = other.rules;
        tree.rest(false);
        // Landing on a ghost leaves the queue and the target untouched, because the ghost is not
        // listed.
        if (slot.ghost != null) {
            tree.ghost(true);
            return true;
        }
        tree.focusOn(to.node);
        host.queue().focus(slot.key);
        host.queueChanged();
        othersVersion = host.queue().version();
        ghostVersion = host.queue().version();
        host.select(slot.entry.item, slot.entry.category);
        return true;
    }

    public BuildTree<I, R> newTree(FollowPolicy<I, R> policy, I item, BuildTree.Recipes<I, R> reads) {
        return newTree(policy, item, reads, 1, null, null);
    }

    BuildTree<I, R> newTree(FollowPolicy<I, R> policy, I item, BuildTree.Recipes<I, R> reads, long count,
            String pin, Object goal) {
        BuildTree<I, R> t = new BuildTree<>(policy, item, host::signature, index::id, host.choices(), host.names(),
                reads, bases(), count, pin, goal);
        t.hideConfirmed(Settings.hideConfirmed);
        return t;
    }

    BaseRule<I> bases() {
        int depth = Settings.findColoring;
        // Null when findColoring is zero or below, meaning no base rule.
        return depth > 0 ? new RecipeBases<>(depth, index::key) : null;
    }

    /** The guided plan over the listed trees, rebuilt only when their state or the orders change. */
    public GuidedPlan<I, R> guidedPlan() {
        if (tree == null) return null;
        List<BuildTree<I, R>> trees = listed();
        if (trees.isEmpty()) return null;
        List<Object> stamp = new ArrayList<>();
        List<BuildTree<I, R>> live = new ArrayList<>();
        List<Long> need = new ArrayList<>();
        int f = 0;
        for (BuildTree<I, R> t : trees) {
            if (t == null) continue;
            if (t == tree) f = live.size();
            live.add(t);
            stamp.add(t.planState());
            // The listed goal count, else the root's own need.
            long listedCount = host.queue().goal(t.goalKey());
            // A listed goal above zero wins, else the root's own need.
            need.add(listedCount > 0 ? listedCount : t.root().need);
        }
        stamp.add(f);
        stamp.add(Settings.guideOrder);   // a changed guide order re-plans
        stamp.add(need);
        // The drill order is compared separately, by reference, and is not part of the stamp.
        if (!stamp.equals(guidedFor) || guidedOrder != Settings.drillOrder) {
            guided = GuidedPlan.of(live, need, f, index, Settings.drillOrder,
                    Settings.guideOrder == ItemQueue.Order.ITEM_BY_ITEM);
            guidedFor = stamp;
            guidedOrder = Settings.drillOrder;
        }
        return guided;
    }

    void refreshNumbers() {
        GuidedPlan<I, R> plan = guidedPlan();
        // guidedPlan() returns the same object while its stamp holds, so an identity check is
        // enough.
        if (plan == numbersFor) return;          // same plan, numbers still valid
        numbersFor = plan;
        numbers = plan == null ? Collections.emptyMap()
                : new StepEngine<>(plan).numbers();
    }

    public Map<Object, Integer> numbers() {
        return numbers;
    }

    /** The first tree with choices left: the focused one, else the first listed parked one. */
    public BuildTree<I, R> markTree() {
        // Assumes a focused tree: tree must not be null here or in remaining().
        if (!tree.ghost() && tree.remaining() > 0) return tree;
        for (ItemQueue.Entry<I> e : host.queue().entries()) {
            Other<I, R> o = others.get(e.key);
            if (o != null && o.tree.remaining() > 0) return o.tree;
        }
        return null;
    }

    public HCycle cycle() { return cycle; }

    public int zoom() { return zoom; }

}
