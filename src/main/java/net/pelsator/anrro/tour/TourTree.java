package net.pelsator.anrro.tour;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.function.Predicate;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.Choices;

/**
 * Read the builder tree the way the tutorial asks about it.
 *
 * <p>The anchors each lesson points at are found once per view of the tree;
 * everything else the tutorial needs is asked fresh.</p>
 */
public final class TourTree<I, R> {


    private BuildTree<I, R> tree;
    // Which view the anchors below were found in; they are found again when it changes.
    private Object viewOf;

    // Anchors in the shown tree.

    private BuildTree.Node<I, R> green;
    private BuildTree.Node<I, R> stop;
    private BuildTree.Node<I, R> bare;

    // The way forward: the choice now being made ...
    private BuildTree.Node<I, R> choice;

    // ... the row to walk to for it ... the item to step on

    private BuildTree.Node<I, R> row;
    private BuildTree.Node<I, R> pick;

    // The undecided items shown in the tree.

    private int undecided;

    // The two things only the caller knows about an item.
    private Predicate<I> stopItem;
    private Predicate<I> gathered;

    /** Which items are already gathered: {@code null} to ask the builder
       ({@link BuildTree#pending pending}) instead. */
    public void gathered(Predicate<I> is) {
        if (is == gathered) return;
        // Clearing viewOf makes the next read find the anchors again with the new predicate.
        gathered = is; viewOf = null;
    }

    /** Which items are to be stopped for, or none when {@code null}. */
    public void stopItem(Predicate<I> is) {
        if (is == stopItem) return;
        stopItem = is; viewOf = null;
    }

    public void read(BuildTree<I, R> t) {
        // Both tests are by identity; a null tree that stays null costs nothing.
        if (t == tree && (t == null || t.view() == viewOf)) return;
        tree = t; viewOf = t == null ? null : t.view();
        // Every anchor is cleared first, so one that is no longer found reads as null.
        green = stop = bare = choice = row = pick = null;
        undecided = 0;
        if (t == null) return;

        choice = t.nextToChoose();
        if (choice != null) designate(t, choice);

        // One sweep over the tree as shown.
        Predicate<I> sid = stopItem;
        Deque<BuildTree.Node<I, R>> todo = new ArrayDeque<>();
        todo.add(t.root());
        // poll takes from the head, so the sweep is breadth-first and "first" means nearest the
        // root in shown order.
        while (!todo.isEmpty()) {
            BuildTree.Node<I, R> n = todo.poll();
            // Hidden items count toward no anchor and no undecided total.
            if (n.isItem() && t.visible(n)) {
                // The first checked item without an open branch.
                if (t.mark(n) == Choices.Mark.CHECK && green == null && !t.openBranch(n)) green = n;
                boolean isStop = sid != null && sid.test(n.item);
                if (isStop && stop == null) stop = n;
                // bare is the first undecided item that is not a stop item.
                if (!t.decided(n)) { undecided++; if (!isStop && bare == null) bare = n; }
            }
            todo.addAll(t.shownChildren(n));
        }
    }
    /** Find the row the tutorial brings into sight, and the piece of it to step on. */
    private void designate(BuildTree<I, R> t, BuildTree.Node<I, R> c) {
        BuildTree.Node<I, R> first = null, firstRow = null;
        for (BuildTree.Node<I, R> o : t.children(c)) {
            // Mod nodes and groups give their children as candidates, with the group itself as the
            // row.
            boolean grouped = o.modNode() || o.group();
            for (BuildTree.Node<I, R> leaf : grouped ? t.children(o) : Collections.singletonList(o)) {
                if (first == null) { first = leaf; firstRow = o; }
                // The first option that makes nothing more wins.
                if (!makesMore(t, leaf)) { pick = leaf; row = o; return; }
            }
        }
        // With no children at all, pick and row stay null.
        pick = first; row = firstRow; // every option makes more: take the first
    }

    private boolean makesMore(BuildTree<I, R> t, BuildTree.Node<I, R> o) {
        Predicate<I> g = gathered;
        // A gathered predicate, when given, replaces asking the builder.
        if (!o.alternative()) return g != null ? !g.test(o.item) : t.pending(o);
        for (BuildTree.Node<I, R> in : t.children(o)) {
            // The ternary binds loosest: with no predicate this is pending, or a checked non-leaf.
            if (g != null ? !g.test(in.item) : t.pending(in) || !in.leaf() && t.mark(in) == Choices.Mark.CHECK) return true;
        }
        return false;
    }

    /** The parts of the tree as asked about directly, rather than in anchors. */
    public void facts(Tour.Facts f) {
        BuildTree<I, R> t = tree;
        // Reads 0 while there is no tree or it is loading.
        f.remaining      = t == null || t.loading() ? 0 : t.remaining();
        f.optionFocused  = t != null && t.next() == BuildTree.Next.OPTION;
        f.onPick         = t != null && pick != null && t.focus() == pick;
        f.green          = green != null;
        f.stopShown      = stop != null;
        // A stop item counts as stopped only once it is crossed and decided.
        f.stopped        = stop != null && t.mark(stop) == Choices.Mark.CROSS && t.decided(stop);
        f.undecided      = undecided;
        f.focus          = focus(t);
    }

    private static <I, R> Tour.Focus focus(BuildTree<I, R> t) {
        // No tree reads as the cursor on a plain item.
        if (t == null) return Tour.Focus.ITEM;
        BuildTree.Node<I, R> f = t.focus();
        if (f.modNode()) return Tour.Focus.MOD;
        if (f.member() || f.group()) return Tour.Focus.VARIANT;
        if (f.alternative()) return Tour.Focus.RECIPE;
        return Tour.Focus.ITEM;
    }

    /** Whether the cursor is on the given anchor. */
    public boolean focusIs(Tour.Node which) {
        BuildTree<I, R> t = tree;
        return t != null && t.focus() == node(which);
    }

    public BuildTree.Node<I, R> node(Tour.Node which) {
        BuildTree<I, R> t = tree;
        if (t == null) return null;
        return switch (which) {
            case ROOT       -> t.root();
            case FOCUS      -> t.focus();
            case CHOICE     -> shown(t, choice);
            case WAY        -> way(t);
            case STOP_ITEM -> stop;
            case BARE    -> bare;
            case GREEN   -> green;
            default -> null;
        };
    }

    /** The given node if shown, else the first node still to do. */
    private static <I, R> BuildTree.Node<I, R> shown(BuildTree<I, R> t, BuildTree.Node<I, R> n) {
        if (n == null) return null;
        if (t.visible(n)) return n;
        return t.todo().isEmpty() ? null : t.todo().get(0);
    }
    /** Where the way forward stands at this moment: the item to pick while the
       cursor is on it or its row, the row while the cursor is on the choice. */
    private BuildTree.Node<I, R> way(BuildTree<I, R> t) {
        if (choice == null || pick == null) return null;
        BuildTree.Node<I, R> f = t.focus();
        if (f == pick || f == row) return pick;
        if (f == choice) return row;
        // The cursor is somewhere under the choice, or outside it altogether.
        for (BuildTree.Node<I, R> n = f.parent; n != null; n = n.parent)
            if (n == choice) return t.visible(pick) ? pick : shown(t, row);
        return shown(t, choice);
    }

    public boolean isChoice(Object candidate) {
        // By identity; a null candidate is never the choice.
        return candidate != null && candidate == choice;
    }

}
