/*
 * Tests the tour against a small fixed recipe book: a piston, several competing ways to make iron
 * ingots and redstone, and a second mod mixed in. BASE serves that book as a RecipeIndex, and host
 * is a BuilderHost that reports no screen or target and turns any warning into a test failure.
 * frame plays one frame the way the ports do: the sandbox practice ticks, TourRun.tick decides
 * whether the tour took Enter, then the filtered key array reaches the sandbox builder. The other
 * tests drive Tour directly through Tour.Facts to check step order and the reading timer, or
 * TourRun to check skipping and the confirmed close.
 */
package net.pelsator.anrro.tour;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.BuilderHost;
import net.pelsator.anrro.builder.BuilderKeys.Action;
import net.pelsator.anrro.builder.Choices;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.guided.TakeMarks;

/** The tour driven as ForgeTour/NeoTour drive it: TourRun.tick each frame, keys through filter. */
class TourTest {
    record Rec(String mod, String cat, String out, int made, List<String> in) {}

    /**
     * Adds the prefixes for the caller, so r("minecraft", "crafting", "piston", 1, ...) gives
     * category "minecraft.crafting" and output "minecraft:piston"; inputs are kept exactly as
     * given.
     */
    static Rec r(String mod, String cat, String out, int made, String... in) {
        return new Rec(mod, "minecraft." + cat, "minecraft:" + out, made, List.of(in));
    }

    static final String PLANKS = "minecraft:oak_planks", COBBLE = "minecraft:cobblestone";
    static final String INGOT = "minecraft:iron_ingot", REDSTONE = "minecraft:redstone";
    /**
     * Positions matter: the PracticeIndex test refers to entries by index. 3 is othermod's own
     * ingot recipe, 4 takes othermod:tin as input, and the last entry is written without r because
     * its output lies in othermod's namespace.
     */
    static final List<Rec> BOOK = List.of(
            r("minecraft", "crafting", "piston", 1, PLANKS, PLANKS, PLANKS, COBBLE, COBBLE, COBBLE, COBBLE, INGOT, REDSTONE),
            r("minecraft", "crafting", "oak_planks", 4, "minecraft:oak_log"),
            r("minecraft", "smelting", "iron_ingot", 1, "minecraft:raw_iron"),
            r("othermod", "crafting", "iron_ingot", 1, "minecraft:raw_iron"),
            r("minecraft", "crafting", "iron_ingot", 1, "othermod:tin"),
            r("minecraft", "crafting", "iron_ingot", 1, "minecraft:iron_nugget"),
            r("minecraft", "crafting", "iron_ingot", 9, "minecraft:iron_block"),
            r("minecraft", "crafting", "redstone", 1, INGOT),
            r("minecraft", "crafting", "redstone", 9, "minecraft:redstone_block"),
            new Rec("othermod", "minecraft.crafting", "othermod:tin", 1, List.of("minecraft:raw_iron")));

    /**
     * producing keeps BOOK order because it filters the list in place, and grid is true only for
     * the crafting category, so the smelting ingot is the one way that is not a grid.
     */
    static final RecipeIndex<String, Rec> BASE = new RecipeIndex<>() {
        public List<Rec> producing(String item) { return BOOK.stream().filter(x -> x.out.equals(item)).toList(); }
        public String category(Rec x) { return x.cat; }
        public boolean grid(Rec x) { return x.cat.equals("minecraft.crafting"); }
        public List<String> inputs(Rec x) { return x.in; }
        public int made(Rec x) { return x.made; }
        public boolean modifier(Rec x) { return false; }
        public String recipeMod(Rec x) { return x.mod; }
        public Object key(String item) { return item; }
        // Namespace before the colon: "othermod:tin" gives "othermod"; an id without a colon makes
        // substring throw.
        public String itemMod(String item) { return item.substring(0, item.indexOf(':')); }
        // A prefix match: iron_ingot, iron_nugget and iron_block count as basic, plus redstone,
        // but minecraft:raw_iron does not. PracticeIndex has to undo this for the ingot, which the
        // index test checks.
        public boolean basic(String item) { return item.startsWith("minecraft:iron") || item.equals(REDSTONE); }
    };

    /**
     * Starts at 1000 and grows by 50 each frame; host.now() and the times passed to run all read
     * this one clock.
     */
    long now = 1_000;

    /**
     * Every call to choices() or queue() returns a fresh object, so nothing chosen or queued
     * carries between calls; warn throws, so any warning fails the test.
     */
    final BuilderHost<String, Rec> host = new BuilderHost<>() {
        public RecipeIndex<String, Rec> index() { return BASE; }
        public BuildTree.Names<String, Rec> names() {
            return new BuildTree.Names<>() {
                public String item(String i) { return i; }
                public String machine(Rec x) { return x.cat; }
            };
        }
        public String signature(Rec x) { return x.toString(); }
        public Choices choices() { return new Choices(); }
        public void saveChoices() {}
        public long now() { return now; }
        public boolean screenOpen() { return false; }
        public long loadingWindowEnd() { return 0; }
        public boolean worldLoading() { return false; }
        public String target() { return null; }
        public String targetCategory() { return null; }
        public boolean isTarget(String i) { return false; }
        public ItemQueue<String> queue() { return new ItemQueue<>(); }
        public void queueChanged() {}
        public void select(String c, String role) {}
        public void keepListEmpty() {}
        public void clearTarget() {}
        public void recalculate() {}
        public void dismiss() {}
        public void showShape() {}
        public boolean tutorial(Guide.Event e) { return false; }
        public void card(String c, String id, String t) {}
        public void browse(int d) {}
        public void browseReset() {}
        public void info(String m) {}
        public void warn(String m, Throwable t) { throw new AssertionError(m, t); }
    };

    /** The ports' practice: a piston, iron ingot to choose, redstone to stop at. */
    Practice<String, Rec> practice() {
        // Runnable::run executes each handed-over task at once on the calling thread, so a
        // practice's work completes within the frame that started it.
        return new Practice<>(host, BASE, Runnable::run, "minecraft:piston", INGOT, REDSTONE);
    }

    /** The live builder and guide the ports pass while no sandbox runs: an idle one. */
    final Practice<String, Rec> live = practice();
    /**
     * TourRun receives a factory rather than a practice, so it can build a fresh sandbox whenever
     * the tour starts or restarts.
     */
    final TourRun<String, Rec> run = new TourRun<>(false, this::practice);

    /** One frame as ForgeTour.tick + ForgeBuilder.tick run it; returns the tour's Enter verdict. */
    boolean frame(boolean recipeScreen, boolean enter, boolean skip, Action key) {
        // Time advances first, so every call in the frame sees the same new value.
        now += 50;
        Practice<String, Rec> p = run.practice();
        // The sandbox, if one exists, ticks before the tour, so the tour reads state already
        // updated for this frame.
        if (p != null) p.tick();
        // The idle live state and guide are what the ports pass while no sandbox runs; the result
        // says whether the tour took this Enter.
        boolean taken = run.tick(live.state, live.guide, recipeScreen, !recipeScreen, now, false, enter, skip, Action::name);
        boolean[] pressed = keys(key);
        // Enter reaches the builder only if the tour did not take it: with enter true and taken
        // true, ENTER stays false, so one press never both advances the tour and acts in the tree.
        pressed[Action.ENTER.ordinal()] = (enter || key == Action.ENTER) && !taken;
        // filter can clear keys the tour keeps to itself; the skip test shows BACK, ENTER and
        // TOGGLE all coming back false.
        run.filter(pressed, now);
        // practice() is read again because filter can finish the tour, and a finished tour leaves
        // it null, as the tests assert.
        if (run.practice() != null) run.practice().state.keys(pressed, false, enter || key != null, now);
        return taken;
    }

    /**
     * One flag per Action, indexed by ordinal; nulls are skipped, so keys(null) and keys() both
     * give all false.
     */
    static boolean[] keys(Action... down) {
        boolean[] pressed = new boolean[Action.values().length];
        for (Action a : down) if (a != null) pressed[a.ordinal()] = true;
        return pressed;
    }

    /** The key that walks the focus toward the node the step points at, or {@code at} once there. */
    @SuppressWarnings("unchecked")
    static Action toward(BuildTree<String, Rec> t, Action at) {
        // Reads the static TourSpots.treeNode; when it is null, or already focused, the step's own
        // key is returned.
        var spot = (BuildTree.Node<String, Rec>) TourSpots.treeNode;
        if (spot == null || t.focus() == spot) return at;
        // Depth decides first: with the spot at shown depth 3 and the focus at 1, d is 2 and the
        // key is UP, so UP moves toward larger shown depth.
        int d = t.shownDepth(spot) - t.shownDepth(t.focus());
        if (d != 0) return d > 0 ? Action.UP : Action.DOWN;
        // At equal depth, move along the drawn row: LEFT if the spot sits before the focus,
        // otherwise RIGHT.
        var row = t.drawnRow(t.shownDepth(spot));
        return row.indexOf(spot) < row.indexOf(t.focus()) ? Action.LEFT : Action.RIGHT;
    }

    @Test
    void tourWalksEveryStepOverThePracticeToTheEnd() {
        // Passed as a supplier, so the run builds the demo chest itself when it needs one.
        run.chestDemo(() -> new ChestDemo(new Object[] {null, PLANKS, null, COBBLE}, new long[] {0, 24, 0, 64},
                new Object[] {PLANKS, COBBLE}, new long[] {3, 4}));
        // No recipe screen yet, so this frame must leave the tour waiting.
        frame(false, false, false, null);
        assertFalse(run.tour.running(), "waits for the recipe screen");
        List<Tour.Step> seen = new ArrayList<>();
        // Capped at 300 frames; a tour that stalls simply stops looping, and the list comparison
        // below then fails.
        for (int i = 0; i < 300 && !run.tour.finished(); i++) {
            Tour.Step st = run.tour.step();
            // Each step is recorded once, on its first frame, so seen holds the order of distinct
            // steps.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != st) seen.add(st);
            // The recipe screen counts as open on VIEWER steps, except CLOSE, which is played with
            // the screen shut.
            boolean viewer = st.part() == Tour.Part.VIEWER && st != Tour.Step.CLOSE;
            // Plays the player's goggle press on the welcome step.
            if (st == Tour.Step.WELCOME && run.tour.running()) run.tour.goggled();
            ChestDemo chest = run.chest();
            run.chestShown(chest != null);
            // The chest is laid out only while it has no marks yet, so this happens once per demo.
            if (chest != null && chest.marks() == TakeMarks.NONE) chest.place(new int[27], new int[27], String::length);
            // On TAKE, clicks the slot the demo marks as its target; a negative target means there
            // is none yet.
            if (st == Tour.Step.TAKE && chest.target() >= 0) run.chestClick(chest.target(), true, now);
            BuildTree<String, Rec> t = run.practice() == null ? null : run.practice().state.tree();
            // Keys are sent only while the sandbox builder is active: CLIMB and MOD walk toward
            // the spot and then press UP, while PICK, VARIANT, STOP and CONFIRM walk there and
            // then press Enter.
            Action key = t == null || !run.practice().state.active() ? null : switch (st) {
                case CLIMB, MOD -> toward(t, Action.UP);
                case PICK, VARIANT, STOP, CONFIRM -> toward(t, Action.ENTER);
                default -> null;
            };
            // Input goes in on even frames only, so every press is followed by a frame with
            // nothing held, and held-key checks see a release.
            boolean enter = i % 2 == 0 && (key == null || key == Action.ENTER);
            frame(viewer, enter, false, i % 2 == 0 ? key : null);
        }
        // Every step in declaration order, with VARIANT expected to be absent from this walk.
        assertEquals(List.of(Tour.Step.values()).stream().filter(s -> s != Tour.Step.VARIANT).toList(), seen);
        assertTrue(run.tour.finished());
        assertNull(run.practice(), "the sandbox goes with the tour");
    }

    @Test
    void practiceIndexKeepsVanillaWaysAndNamesTheExample() {
        var index = new PracticeIndex<>(BASE, Rec::toString, INGOT, REDSTONE);
        // the other mod's recipe and the one with a modded input are gone
        List<Rec> ways = index.producing(INGOT);
        // Of the five ingot ways in BOOK (2 to 6), only the three with a vanilla recipe mod and
        // vanilla inputs remain: smelting (2), nugget (5) and block (6).
        assertEquals(List.of(BOOK.get(2), BOOK.get(5), BOOK.get(6)), ways);
        // The last kept way is reported under EXAMPLE_MOD instead of minecraft.
        assertEquals(List.of("minecraft", "minecraft", PracticeIndex.EXAMPLE_MOD), ways.stream().map(index::recipeMod).toList());
        // BOOK.get(7), which makes redstone from the ingot, is dropped.
        assertEquals(List.of(BOOK.get(8)), index.producing(REDSTONE), "the stop keeps its way from raw inputs");
        // Tin is made only by othermod's recipe, so nothing is left.
        assertEquals(List.of(), index.producing("othermod:tin"));
        assertFalse(index.basic(INGOT) || index.basic(REDSTONE), "choose and stop are never basic");
        assertTrue(index.basic("minecraft:iron_nugget"));
    }

    /**
     * A press and then a release, so the Tour sees one complete Enter.
     */
    static void enter(Tour tour, Tour.Facts f) {
        tour.keys(true, false, f);
        tour.keys(false, false, f);
    }

    @Test
    void treeStepsFollowTheFocusAndCountPicksOnlyOnceLoaded() {
        Tour tour = new Tour(true);
        Tour.Facts f = new Tour.Facts();
        // Two choices are left at the start; later values of remaining stand for picks made or new
        // choices appearing.
        f.remaining = 2;
        tour.restart(true);
        for (int i = 0; i < 5; i++) enter(tour, f); // PRACTICE, TARGET, PANE, KEYS, MARKER
        assertEquals(Tour.Step.CLIMB, tour.step());
        // Focusing the variant option moves CLIMB straight to VARIANT on the next tick.
        f.optionFocused = true;
        f.focus = Tour.Focus.VARIANT;
        tour.tick(f);
        assertEquals(Tour.Step.VARIANT, tour.step());
        // Remaining drops to 0 while loading is true, and the step has to stay put.
        f.loading = true;
        f.remaining = 0;
        tour.tick(f);
        assertEquals(Tour.Step.VARIANT, tour.step(), "a count read while loading is no pick");
        f.loading = false;
        // Once loading is over, 2 going to 1 counts as a pick and moves the step on to JOINS.
        f.remaining = 1;
        tour.tick(f);
        assertEquals(Tour.Step.JOINS, tour.step());
        enter(tour, f);
        f.focus = Tour.Focus.MOD;
        tour.tick(f);
        assertEquals(Tour.Step.MOD, tour.step());
        f.focus = Tour.Focus.RECIPE;
        tour.tick(f);
        assertEquals(Tour.Step.PICK, tour.step());
        // No choice left and no option focused take PICK straight to START.
        f.remaining = 0;
        f.optionFocused = false;
        tour.tick(f);
        assertEquals(Tour.Step.START, tour.step(), "JOINS is taught once; nothing to stop, confirm or see green");
        f.remaining = 1;
        tour.tick(f);
        assertEquals(Tour.Step.CLIMB, tour.step(), "a new choice sends the player back");
    }

    @Test
    void readStepWaitsFifteenSecondsOfUnpausedPlay() {
        // This Tour waits for the recipe screen; goggled then brings it to GOGGLE.
        Tour tour = new Tour(false);
        Tour.Facts f = new Tour.Facts();
        f.recipeScreen = true;
        tour.tick(f);
        tour.goggled();
        tour.tick(f);
        assertEquals(Tour.Step.GOGGLE, tour.step());
        f.paused = true;
        // 40 ticks of 500 ms while paused add nothing to progress.
        for (int i = 0; i < 40; i++) { f.now += 500; tour.tick(f); }
        assertEquals(0f, tour.progress());
        f.paused = false;
        // 26 ticks of 500 ms give 13 s, and the 60 s jump adds only 1 s, making 14 s; one more
        // second completes the read and the step moves to QUEUE.
        for (int i = 0; i < 26; i++) { f.now += 500; tour.tick(f); }
        f.now += 60_000; // a long gap counts one second
        tour.tick(f);
        assertEquals(14_000 / (float) Tour.READ_MS, tour.progress());
        f.now += 1_000;
        tour.tick(f);
        assertEquals(Tour.Step.QUEUE, tour.step());
    }

    @Test
    void skipAndTheConfirmedCloseEndTheTour() {
        // A skip before the tour has started is ignored.
        frame(false, false, true, null);
        run.restart(true); // the builder's replay, into the tree
        frame(false, false, true, null);
        assertTrue(run.tour.running(), "a skip held before the tour started does not end it");
        assertEquals(Tour.Step.PRACTICE, run.tour.step());
        assertNotNull(run.practice());
        // All three keys are held back from the sandbox, and TOGGLE also arms the close
        // confirmation, whose prompt is checked next.
        boolean[] pressed = keys(Action.BACK, Action.ENTER, Action.TOGGLE);
        run.filter(pressed, now);
        assertArrayEquals(keys(), pressed, "the sandbox builder sees none of them");
        assertEquals("This will close the tutorial. TOGGLE again to confirm", run.shownText(now));
        run.filter(keys(Action.TOGGLE), now + 100); // still held: no second ask
        run.filter(keys(), now + 200);
        run.filter(keys(Action.VIEW), now + Tour.CLOSE_CONFIRM_MS); // too late: arms again
        assertTrue(run.tour.running());
        run.filter(keys(), now + 5_100);
        run.filter(keys(Action.TOGGLE), now + 5_200);
        assertTrue(run.tour.finished());

        // After a restart, a skip while the tour is running ends it at once and removes the
        // sandbox.
        run.restart(true);
        frame(false, false, false, null);
        frame(false, false, true, null);
        assertTrue(run.tour.finished());
        assertNull(run.practice());
    }
}
