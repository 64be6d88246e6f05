/*
 * Tests the guided steps over a small fixed index: RECIPES holds a chest made from 8 planks and 4
 * planks made from one oak or birch log, INDEX answers the RecipeIndex questions from that list,
 * and plan(count) builds a BuildTree and a GuidedPlan for that many chests. The first test drives
 * GuideTick through stub reads and host callbacks, changing the held items between ticks; the
 * others call StepEngine directly with inventories given as lookup functions. Step lines are
 * compared through the engine's toString, such as "gather [oak_log 0/2]".
 */
package net.pelsator.anrro.guided;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.ToLongFunction;

import org.junit.jupiter.api.Test;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.Choices;
import net.pelsator.anrro.drill.DrillOrder;
import net.pelsator.anrro.drill.FollowMode;
import net.pelsator.anrro.drill.FollowPolicy;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeIndex;

/** The guide's plan and steps over a two-recipe index: a chest from 8 planks, 4 planks from an oak or birch log. */
class StepEngineTest {

  /**
   * One recipe: its output, how many one run makes, and one list per slot naming the items that
   * slot accepts.
   */
  record Rec(String out, int made, List<List<String>> slots) {}

  static final List<Rec> RECIPES = List.of(
      new Rec("chest", 1, java.util.Collections.nCopies(8, List.of("plank"))),
      new Rec("plank", 4, List.of(List.of("oak_log", "birch_log"))));

  static final RecipeIndex<String, Rec> INDEX = new RecipeIndex<>() {
    public Object key(String item) { return item; }
    // Only chest and plank have a recipe, so the logs are raw items that can only be gathered.
    public List<Rec> producing(String item) { return RECIPES.stream().filter(r -> r.out.equals(item)).toList(); }
    public String category(Rec r) { return "crafting"; }
    public boolean grid(Rec r) { return true; }
    // The first item of each slot counts as its main input, so the plank recipe's input is oak_log
    // and birch_log is only an alternative.
    public List<String> inputs(Rec r) { return r.slots.stream().map(s -> s.get(0)).toList(); }
    public List<List<String>> alternatives(Rec r) { return r.slots; }
    public int made(Rec r) { return r.made; }
    public boolean modifier(Rec r) { return false; }
  };

  static final BuildTree.Names<String, Rec> NAMES = new BuildTree.Names<>() {
    public String item(String item) { return item; }
    public String machine(Rec r) { return "crafting"; }
  };

  /** The plan for {@code count} chests, as BuilderState.guidedPlan builds it from the tree. */
  static GuidedPlan<String, Rec> plan(long count) {
    // A single tree rooted at "chest", with FollowMode.ALL and an empty Choices.
    BuildTree<String, Rec> tree = new BuildTree<>(new FollowPolicy<>(INDEX, FollowMode.ALL, null), "chest",
        Rec::toString, s -> s, new Choices(), NAMES);
    return GuidedPlan.of(List.of(tree), List.of(count), 0, INDEX, DrillOrder.BFS, false);
  }

  static ToLongFunction<Object> inv(Map<Object, Long> m) {
    // A key that is not in the map counts as 0 held.
    return k -> m.getOrDefault(k, 0L);
  }

  /** The port's reads and callbacks: each named method answers its value (a Supplier is asked), the rest answer nothing. */
  @SuppressWarnings("unchecked")
  static <T> T stub(Class<T> type, Map<String, Object> answers) {
    // Every interface method goes through this handler, looked up by method name alone.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      Object v = answers.get(m.getName());
      // A Supplier is asked on every call, so a value changed between ticks is seen.
      if (v instanceof Supplier<?> s) return s.get();
      // Object return types get the mapped value or null; a primitive with no entry needs a
      // non-null default.
      if (v != null || !m.getReturnType().isPrimitive()) return v;
      // boolean gets false, long gets 0L, and any other primitive gets an Integer 0.
      return m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == long.class ? (Object) 0L : (Object) 0;
    });
  }

  @Test
  void guideStepsGatherCraftCraftDoneAndCountsEachFinishedStep() {
    GuidedPlan<String, Rec> plan = plan(1);
    Map<Object, Long> held = new HashMap<>();
    ItemQueue<String> queue = new ItemQueue<>();
    queue.apply(ItemQueue.Press.ADD, "chest", "chest", "crafting");
    DoneSteps done = new DoneSteps();
    // "held" answers a fresh copy of the map, which the loop refills before each tick.
    GuideRead read = stub(GuideRead.class, Map.of("player", true, "held", (Supplier<Object>) () -> new HashMap<>(held),
        "openedMachine", Set.of(), "lookedAt", Set.of(), "container", Map.of()));
    GuideHost<String, Rec> host = stub(GuideHost.class, Map.of("planned", true, "plan", plan, "shown", true,
        "queue", queue, "doneSteps", done, "cookMillis", -1L));
    GuideTick<String, Rec> guide = new GuideTick<>(read, host);
    List<String> seen = new ArrayList<>();
    // One chest needs 8 planks, so 2 runs of 4 and 2 logs; birch fills the oak slot, so one of
    // each gives 2/2. Each step left behind adds 1 to beat().count(), which reaches 3 at done.
    for (Map<Object, Long> now : List.<Map<Object, Long>>of(Map.of(), Map.of("oak_log", 1L),
        Map.of("oak_log", 1L, "birch_log", 1L), Map.of("plank", 8L), Map.of("chest", 1L))) {
      held.clear();
      held.putAll(now);
      guide.tick();
      seen.add(guide.step() + " | " + guide.beat().count());
    }
    assertEquals(List.of(
        "gather [oak_log 0/2] | 0",
        "gather [oak_log 1/2] | 0",
        "craft plank x2 [oak_log 2/2] | 1",
        "craft chest x1 [plank 8/8] | 2",
        "done chest 1/1 | 3"), seen);
    assertTrue(guide.planDone());
  }

  @Test
  void acceptedSubstitutesCountAsTheInputTheyStandFor() {
    StepEngine<String, Rec> engine = new StepEngine<>(plan(1));
    // Oak's slot also takes birch, so the oak key counts 1 + 2 = 3, while spruce is not counted.
    var have = engine.accepting(inv(Map.of("oak_log", 1L, "birch_log", 2L, "spruce_log", 5L, "plank", 3L)));
    // oak_log's slot takes birch too, but not spruce; a key that stands for nothing else counts itself.
    assertEquals(3, have.applyAsLong("oak_log"));
    assertEquals(2, have.applyAsLong("birch_log"));
    // 2 birch logs alone count as oak_log 2/2, which moves the engine on to crafting planks.
    assertEquals("craft plank x2 [oak_log 2/2]", engine.current(inv(Map.of("birch_log", 2L))).toString());
  }

  @Test
  void runsRoundUpOverWhatIsAlreadyHeld() {
    StepEngine<String, Rec> engine = new StepEngine<>(plan(2));
    // 2 chests need 16 planks; 5 held leave 11, so 3 runs of 4 and 3 logs.
    assertEquals("gather [oak_log 0/3]", engine.current(inv(Map.of("plank", 5L))).toString());
    assertEquals("craft plank x3 [oak_log 3/3]", engine.current(inv(Map.of("plank", 5L, "oak_log", 3L))).toString());
    // With 1 of 2 chests held, a single chest run remains, shown as "1 left".
    assertEquals("craft chest x1 [plank 8/8] 1 left", engine.current(inv(Map.of("plank", 8L, "chest", 1L))).toString());
  }

  @Test
  void rememberedStepsKeepUsedUpItemsCounted() {
    GuidedPlan<String, Rec> plan = plan(1);
    // DoneSteps remembers the planks step that the first latch finishes at 8 planks, so the drop
    // to 4 does not reopen it.
    StepEngine<String, Rec> engine = new StepEngine<>(plan).remember(new DoneSteps());
    assertTrue(engine.latch(inv(Map.of("plank", 8L)), Map.of()));
    engine.latch(inv(Map.of("plank", 4L)), Map.of());
    // The 4 planks gone still count once their step was done; the line shows what is really held.
    assertEquals("craft chest x1 [plank 4/8]", engine.current(inv(Map.of("plank", 4L))).toString());
    // A fresh engine with 4 planks needs 4 more, which is 1 run and 1 log.
    assertEquals("gather [oak_log 0/1]", new StepEngine<>(plan).current(inv(Map.of("plank", 4L))).toString());
  }

  @Test
  void containerStepTakesOnlyWhatIsMissing() {
    StepEngine<String, Rec> engine = new StepEngine<>(plan(1));
    var have = inv(Map.of("plank", 3L));
    // With 3 planks held and 8 needed, only 5 are taken and the logs are left, because the planks
    // already cover them.
    assertEquals("take [plank x5]", engine.take(have, Map.of(), Map.of("plank", 20L, "oak_log", 4L)).toString());
    // A container holding the goal itself gives only the goal.
    assertEquals("take [chest x1]", engine.take(have, Map.of(), Map.of("chest", 2L, "plank", 20L)).toString());
    // With 8 planks held nothing is missing, so there is no take step even though the container
    // has logs.
    assertEquals(null, engine.take(inv(Map.of("plank", 8L)), Map.of(), Map.of("oak_log", 4L)));
  }
}
