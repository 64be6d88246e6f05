package net.pelsator.anrro.tour;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.BuilderHost;
import net.pelsator.anrro.builder.BuilderState;
import net.pelsator.anrro.builder.Choices;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.guided.DoneSteps;
import net.pelsator.anrro.guided.GuideHost;
import net.pelsator.anrro.guided.GuideRead;
import net.pelsator.anrro.guided.GuideTick;
import net.pelsator.anrro.guided.GuidedPlan;
import net.pelsator.anrro.guided.StepEngine;

/**
 * A private sandbox that plans and guides a chosen target through a {@link PracticeIndex}, with its own
 * queue, choices, done steps and a fake inventory. It forwards names, signatures, timing and logging to
 * the real host, but never saves choices or touches the real queue.
 * <p>
 * The fake inventory is approximate on purpose: {@link #pretend()} applies the current step as if the
 * player did it, so the guide walks on to the next step.
 */
public final class Practice<I, R> {
    /** The private builder state and guide. */
    public final BuilderState<I, R> state;
    public final GuideTick<I, R> guide;
    private final BuilderHost<I, R> real;
    private final PracticeIndex<I, R> index;
    private final I target;
    private final I stop;
    private final ItemQueue<I> queue = new ItemQueue<>();
    private final Choices choices = new Choices();
    private final DoneSteps done = new DoneSteps();
    private final Map<Object, Long> held = new HashMap<>();
    private boolean opened;

    public Practice(BuilderHost<I, R> real, RecipeIndex<I, R> base, Executor reader, I target, I choose,
            I stop) {
        this.real = real;
        // The builder sees recipes through this trimmed index, and it uses the real host's
        // signatures so choices match the real ones.
        this.index = new PracticeIndex<>(base, real::signature, choose, stop);
        this.target = base.copy(target);
        this.stop = base.copy(stop);
        // The private queue starts with only the target, keyed through the practice index.
        queue.apply(ItemQueue.Press.ADD, index.key(this.target), this.target, null);
        /** Pre-pick the stop's first recipe, if it has one. */
        var chain = index.producing(this.stop);
        // The practice index cuts the stop item to at most one recipe, so chain.get(0) is its only
        // way when the chain is not empty.
        if (!chain.isEmpty()) {
            choices.put(index.id(this.stop),
                    new Choices.Entry(Choices.Mark.CHECK, real.signature(chain.get(0)),
                            java.util.Collections.emptySet()));
        }
        // The state is built before the guide. Host.browse forwards to the guide, which is only
        // set on the next line.
        state = new BuilderState<>(new Host(), reader);
        guide = new GuideTick<>(new Read(), new Guiding());
    }

    /** Steps the private builder state and guide. */
    public void tick() {
        // The state ticks first so a tree that just arrived opens the cycle before the guide steps
        // on it in the same tick.
        state.tick();
        open();
        guide.tick();
    }

    /** Opens the practice cycle once, as soon as the tree arrives. */
    public void open() {
        // The cycle opens at most once, and opened stays true even if the tree later goes back to
        // null.
        if (opened || state.tree() == null) return;
        opened = true;
        state.cycle().open();
    }

    /** Whether {@code item} is the stop item. */
    public boolean isStop(I item) {
        return item != null && index.sameItem(item, stop);
    }

    /** Whether {@code item} counts as gathered: none, basic, or with no recipe producing it. */
    public boolean gathered(I item) {
        // This uses the practice index, so a non-vanilla item has no recipes and counts as
        // gathered. The choose and stop items are never basic.
        return item == null || index.basic(item) || index.producing(item).isEmpty();
    }

    public boolean ready() {
        // True only after open() has run with a tree present.
        return opened;
    }

    /**
     * Applies the current step to the fake inventory as if the player did it: a craft step uses up its
     * inputs and adds its output, any other step fills its lines up to their need. Returns false when
     * there is no step, the step is a plan, or a craft step has nothing to make.
     */
    public boolean pretend() {
        var step = guide.step();
        if (step == null || step.kind == StepEngine.Kind.PLAN) return false;
        if (step.kind == StepEngine.Kind.CRAFT) {
            // A craft step with zero or negative crafts leaves the inventory untouched.
            if (step.crafts <= 0) return false;
            // Each input is reduced by its need, floored at zero. For example, holding 3 with a
            // need of 5 leaves 0.
            for (var l : step.lines) held.put(l.key, Math.max(0L, held.getOrDefault(l.key, 0L) - l.need));
            // The output grows by need minus have, and always by at least 1. For example, need 4
            // and have 1 adds 3, and need 2 and have 2 adds 1.
            held.put(step.key, held.getOrDefault(step.key, 0L) + Math.max(1L, step.need - step.have));
        } else for (var l : step.lines) held.put(l.key, Math.max(held.getOrDefault(l.key, 0L), l.need));
        return true;
    }

    /** The private guide's reads: the fake inventory, everything else closed or empty. */
    private final class Read implements GuideRead {
        public boolean player() {
            return true;
        }

        public Map<Object, Long> held(boolean cursor) {
            // This hands out a copy, so the guide cannot change the fake inventory. cursor is
            // ignored.
            return new HashMap<>(held);
        }

        public boolean screenOpen() {
            return false;
        }

        public boolean screenOfABlock() {
            return false;
        }

        public java.util.Set<String> openedMachine() {
            return java.util.Collections.emptySet();
        }

        public boolean cardOver() {
            return false;
        }

        public Map<Object, Long> withMachine(Map<Object, Long> player) {
            // There is no machine, so the player's counts pass through unchanged.
            return player;
        }

        public Map<Object, Long> container() {
            return java.util.Collections.emptyMap();
        }

        public java.util.Set<String> lookedAt() {
            return java.util.Collections.emptySet();
        }

        public long millis() {
            // Time comes from the real host, so guide timing matches the real clock.
            return real.now();
        }
    }

    /** The private guide's callbacks, forwarded to the private builder cycle. */
    private final class Guiding implements GuideHost<I, R> {
        public boolean planned() {
            // The guide counts as planned once the private state has a tree.
            return state.tree() != null;
        }

        public GuidedPlan<I, R> plan() {
            return state.guidedPlan();
        }

        public boolean shown() {
            return state.guidedShown();
        }

        public void screenOpened() {
            state.cycle().screenOpened();
        }

        public void screenClosed() {
            state.cycle().screenClosed();
        }

        public void somethingHere() {
        }

        public void inventoryChanged() {
            state.cycle().inventoryChanged();
        }

        public void clear() {
        }

        public void tutorial(Guide.Event event) {
        }

        public DoneSteps doneSteps() {
            return done;
        }

        public void doneChanged() {
        }

        public ItemQueue<I> queue() {
            return queue;
        }

        public void queueChanged() {
        }

        public long cookMillis(R smelt) {
            return -1L;
        }

        public void takeMarks(StepEngine.Step<I, R> step) {
        }

        public void failed(Throwable error) {
            // Failures go to the real host's log with a fixed prefix.
            real.warn("[anrro] practice guide failed", error);
        }
    }

    private final class Host implements BuilderHost<I, R> {
        public RecipeIndex<I, R> index() {
            // This is the trimmed practice index, not the base index given to the constructor.
            return index;
        }

        public BuildTree.Names<I, R> names() {
            return real.names();
        }

        public String signature(R recipe) {
            return real.signature(recipe);
        }

        public Choices choices() {
            // These are the private choices, which hold the stop item's pre-picked recipe.
            return choices;
        }

        /** Throwaway choices: nothing to write. */
        public void saveChoices() {
        }

        public long now() {
            return real.now();
        }

        public boolean screenOpen() {
            return real.screenOpen();
        }

        public long loadingWindowEnd() {
            return real.loadingWindowEnd();
        }

        public boolean worldLoading() {
            return real.worldLoading();
        }

        public I target() {
            return target;
        }

        public String targetCategory() {
            return null;
        }

        public boolean isTarget(I item) {
            // Null is never the target.
            return item != null && index.sameItem(item, target);
        }

        public ItemQueue<I> queue() {
            return queue;
        }

        /**
         * These no-ops keep practice from changing the real host's queue, selection, target or
         * screens.
         */
        public void queueChanged() {
        }

        public void select(I item, String category) {
        }

        public void keepListEmpty() {
        }

        public void clearTarget() {
        }

        public void recalculate() {
        }

        public void dismiss() {
        }

        public void showShape() {
        }

        public boolean tutorial(Guide.Event event) {
            return false;
        }

        public void card(String title, String body, String thisMod) {
        }

        public void browse(int delta) {
            // Browsing moves the private guide, not the real one.
            guide.browse(delta);
        }

        public void browseReset() {
            guide.browseReset();
        }

        public void info(String text) {
            // The prefix marks practice messages in the real host's log.
            real.info("[practice] " + text);
        }

        public void warn(String text, Throwable cause) {
            real.warn(text, cause);
        }
    }
}
