/*
 * Drives BuilderState over a five-recipe piston index through a fake host, the way the ports do:
 * ticks with an advancing clock, key actions, and saves into a MemoryTree. open ticks until the
 * tree is built and opens the builder, keys sends each action followed by a tick, and walk runs
 * the full pick, choose and stop sequence. The tests check that keyed choices are marked and
 * saved, that saved choices rebuild the same plan in a new host, and that holding help lights the
 * label letter by letter and runs the tutorial once per hold.
 */
package net.pelsator.anrro.builder;

import static net.pelsator.anrro.builder.BuilderKeys.Action.DOWN;
import static net.pelsator.anrro.builder.BuilderKeys.Action.ENTER;
import static net.pelsator.anrro.builder.BuilderKeys.Action.HELP;
import static net.pelsator.anrro.builder.BuilderKeys.Action.RIGHT;
import static net.pelsator.anrro.builder.BuilderKeys.Action.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.MemoryTree;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.guide.Guide;

/** The builder over a small recipe index, driven the way the ports drive it: ticks, keys, the host's saves. */
class BuilderStateTest {

    /**
     * One recipe: its id, the item it makes, its category and its input items.
     */
    record Rec(String id, String out, String cat, List<String> in) {}

    // A piston: iron_ingot has two recipes (the choice), redstone one (where to stop).
    static final List<Rec> RECIPES = List.of(
            new Rec("piston", "piston", "crafting", List.of("planks", "iron_ingot", "redstone")),
            new Rec("planks", "planks", "crafting", List.of("log")),
            new Rec("smelt", "iron_ingot", "smelting", List.of("raw_iron")),
            new Rec("nuggets", "iron_ingot", "crafting", List.of("iron_nugget")),
            new Rec("redstone", "redstone", "crafting", List.of("redstone_block")));

    /**
     * producing scans RECIPES in order for matching outputs, so iron_ingot gives [smelt, nuggets]
     * and raw_iron gives nothing; every recipe is a grid recipe and none is a modifier, and an
     * item's key is the item string itself.
     */
    static final RecipeIndex<String, Rec> INDEX = new RecipeIndex<>() {
        public List<Rec> producing(String item) {
            List<Rec> out = new ArrayList<>();
            for (Rec r : RECIPES) if (r.out.equals(item)) out.add(r);
            return out;
        }
        public String category(Rec r) { return r.cat; }
        public boolean grid(Rec r) { return true; }
        public List<String> inputs(Rec r) { return r.in; }
        public boolean modifier(Rec r) { return false; }
        public Object key(String item) { return item; }
    };

    /** A host like the ports': the target listed in its queue, choices written to a fresh tree on each save. */
    static final class Host implements BuilderHost<String, Rec> {
        /**
         * The same Choices the builder writes into, so tests read the marks straight from it.
         */
        final Choices choices;
        final ItemQueue<String> queue = new ItemQueue<>();
        MemoryTree saved = new MemoryTree();
        long now = 1000;
        /**
         * piston is queued once at construction, so the host's list holds the target from the
         * start.
         */
        Host(Choices choices) { this.choices = choices; queue.apply(ItemQueue.Press.ADD, "piston", "piston", null); }
        public RecipeIndex<String, Rec> index() { return INDEX; }
        public BuildTree.Names<String, Rec> names() {
            return new BuildTree.Names<>() {
                public String item(String i) { return i; }
                public String machine(Rec r) { return r.cat; }
            };
        }
        public String signature(Rec r) { return r.id; }
        public Choices choices() { return choices; }
        /**
         * Each save replaces saved with a fresh tree, so host.saved holds only the last save,
         * never a merge of earlier ones.
         */
        public void saveChoices() { saved = new MemoryTree(); ChoicesSave.write(choices.all(), saved); }
        /**
         * A manual clock; the helpers below advance it by hand.
         */
        public long now() { return now; }
        public boolean screenOpen() { return false; }
        public long loadingWindowEnd() { return 0; }
        public boolean worldLoading() { return false; }
        public String target() { return "piston"; }
        public String targetCategory() { return null; }
        public boolean isTarget(String i) { return "piston".equals(i); }
        public ItemQueue<String> queue() { return queue; }
        public void queueChanged() {}
        public void select(String i, String c) {}
        public void keepListEmpty() {}
        public void clearTarget() {}
        public void recalculate() {}
        public void dismiss() {}
        public void showShape() {}
        public boolean tutorial(Guide.Event e) { return false; }
        public void card(String a, String b, String c) {}
        public void browse(int d) {}
        public void browseReset() {}
        public void info(String m) {}
        /**
         * Throwing turns any warning from the builder into a test failure instead of a log line.
         */
        public void warn(String m, Throwable t) { throw new AssertionError(m, t); }
    }

    /** Ticks until the reads (run at once) are adopted, then opens the builder. */
    static BuilderState<String, Rec> open(Host host) {
        // Runnable::run as the executor runs each background read at once on the calling thread.
        BuilderState<String, Rec> s = new BuilderState<>(host, Runnable::run);
        // Moving the clock on by ADOPT_EVERY_MS makes every tick due to adopt; five rounds suffice
        // for this small tree, as the assert below checks.
        for (int i = 0; i < 5; i++) { s.tick(); host.now += BuilderLook.ADOPT_EVERY_MS; }
        s.cycle().open();
        assertTrue(s.active() && !s.tree().loading());
        return s;
    }

    /** Each key, then a frame's tick, as the ports run them: reads met on the way are adopted. */
    static void keys(BuilderState<String, Rec> s, BuilderKeys.Action... actions) {
        for (BuilderKeys.Action a : actions) {
            s.onKey(a, false);
            ((Host) s.host).now += BuilderLook.ADOPT_EVERY_MS;
            s.tick();
        }
    }

    /**
     * Looks only at the root's direct children and fails with the item's name if none matches.
     */
    static BuildTree.Node<String, Rec> input(BuildTree<String, Rec> t, String item) {
        for (BuildTree.Node<String, Rec> n : t.children(t.root())) if (n.item.equals(item)) return n;
        throw new AssertionError(item);
    }

    static List<Object> frontier(BuildTree<String, Rec> t) {
        List<Object> out = new ArrayList<>();
        // Element 2 of each frontier entry is compared with item names in the tests.
        for (Object[] f : t.frontier()) out.add(f[2]);
        return out;
    }

    /** Pick iron_ingot, choose its smelting recipe, pick redstone and stop at it. */
    static BuildTree<String, Rec> walk(BuilderState<String, Rec> s) {
        // Step by step, as the first test traces it: UP then ENTER picks iron_ingot, UP then ENTER
        // chooses the raw_iron recipe, DOWN, RIGHT, ENTER reaches "stop at this level" on
        // redstone, and the last ENTER stops there.
        keys(s, UP, ENTER, UP, ENTER, DOWN, RIGHT, ENTER, ENTER);
        return s.tree();
    }

    @Test
    void pickChooseAndStopWithTheKeysEachSaved() {
        Host host = new Host(new Choices());
        BuilderState<String, Rec> s = open(host);
        BuildTree<String, Rec> t = s.tree();
        // Only iron_ingot has two recipes; planks and redstone have one each, so one choice is
        // open.
        assertEquals(1, t.remaining());
        assertEquals("iron_ingot", t.nextToChoose().item);

        keys(s, UP);
        assertEquals("pick iron_ingot", t.action());
        keys(s, ENTER, UP);
        // Picking the input marks it CHECK in the host's choices before any recipe is chosen.
        assertEquals(Choices.Mark.CHECK, host.choices.get("iron_ingot").mark);
        assertEquals("use raw_iron", t.action());
        keys(s, ENTER);
        assertTrue(t.done());
        assertEquals("smelt", t.chosen(input(t, "iron_ingot")).id());
        // Each input ends at a raw item: log via planks, raw_iron via smelt, redstone_block via
        // the redstone recipe.
        assertEquals(List.of("log", "raw_iron", "redstone_block"), frontier(t));

        keys(s, DOWN, RIGHT, ENTER);
        assertEquals("stop at this level", t.action());
        keys(s, ENTER);
        assertEquals(Choices.Mark.CROSS, t.mark(input(t, "redstone")));
        // Stopped: redstone is gathered as is, not made from its block.
        assertEquals(List.of("log", "raw_iron", "redstone"), frontier(t));
        // The choices read back from the host's last save must match the live ones exactly.
        Choices back = new Choices();
        ChoicesSave.read(host.saved, back);
        assertEquals(host.choices.snapshot(), back.snapshot());
    }

    @Test
    void savedChoicesRebuildTheSamePlan() {
        Host host = new Host(new Choices());
        walk(open(host));
        // Fields the walk leaves at their defaults, and an entry with an unknown mark that is skipped.
        host.choices.put("chest", new Choices.Entry(Choices.Mark.CHECK, "planks", Set.of("a", "b"), true));
        host.saveChoices();
        // This entry goes straight into the saved tree after the save, so only ChoicesSave.read
        // meets it.
        MemoryTree bad = new MemoryTree();
        bad.putString("m", "NONE");
        host.saved.putTree("furnace", bad);

        Choices back = new Choices();
        ChoicesSave.read(host.saved, back);
        assertEquals(host.choices.snapshot(), back.snapshot());
        // A new host opened from the read-back choices, with no keys pressed, must reach the same
        // smelt choice and redstone stop.
        BuildTree<String, Rec> t = open(new Host(back)).tree();
        assertTrue(t.done());
        assertEquals("smelt", t.chosen(input(t, "iron_ingot")).id());
        assertEquals(Choices.Mark.CROSS, t.mark(input(t, "redstone")));
    }

    @Test
    void holdingHelpLightsTheLabelThenRunsTheTutorialOncePerHold() {
        // One-element arrays, so the lambdas below can bump the counts.
        int[] tutorial = {0}, helper = {0};
        // Static hooks shared by every BuilderState; the finally block clears them so other tests
        // are not affected.
        BuilderState.tutorial = () -> tutorial[0]++;
        BuilderState.helper = () -> helper[0]++;
        try {
            BuilderState<String, Rec> s = open(new Host(new Choices()));
            // With one letter lit per HELP_LETTER_MS, the whole label is lit after letters * ms.
            int letters = BuilderKeys.helpLabel(true).length();
            long ms = BuilderState.HELP_LETTER_MS;
            // up has every action released and help holds only HELP.
            boolean[] up = new boolean[BuilderKeys.Action.values().length], help = up.clone();
            help[HELP.ordinal()] = true;
            assertEquals(-1, s.helpLit());
            for (int hold = 1; hold <= 2; hold++) {
                // Each hold starts 100000 ms after the last, so the two holds are separate.
                long t0 = 100_000L * hold;
                s.keys(help, false, true, t0);
                // The first frame of a hold lights letter 0 and runs the helper at once, once per
                // hold.
                assertEquals(0, s.helpLit());
                assertEquals(hold, helper[0]);
                s.keys(help, false, true, t0 + 3 * ms);
                // Three letter times in, three letters are lit and the tutorial has not yet run
                // for this hold.
                assertEquals(3, s.helpLit());
                assertEquals(hold - 1, tutorial[0]);
                s.keys(help, false, true, t0 + letters * ms);
                // Still held at twice the label's time, the tutorial has run once for this hold
                // and not again, as the counts below show.
                s.keys(help, false, true, t0 + 2 * letters * ms);
                assertEquals(letters, s.helpLit());
                assertEquals(hold, tutorial[0]);
                assertEquals(hold, helper[0]);
                // Releasing the key puts the label back to unlit.
                s.keys(up, false, true, t0 + 3 * letters * ms);
                assertEquals(-1, s.helpLit());
            }
            // On the closed builder a hold lights nothing and runs no tutorial.
            s.cycle().off();
            s.keys(help, false, true, 500_000);
            s.keys(help, false, true, 500_000 + 2 * letters * ms);
            assertEquals(-1, s.helpLit());
            // The tutorial count stays at the two earlier holds.
            assertEquals(2, tutorial[0]);
        } finally {
            BuilderState.tutorial = null;
            BuilderState.helper = null;
        }
    }
}
