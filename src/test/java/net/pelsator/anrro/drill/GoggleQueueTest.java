/*
 * Drives GoggleQueue through a fake host that records its target and counts stock reads, a Gfx
 * proxy that only measures text, and a two-layout recipe page. recipeClick turns clicks into rows
 * of the host's ItemQueue, pinned by output and signature, and keeps the host's target in step
 * with the list. page builds a GogglePage of per-layout counts and tags, reusing the old page when
 * nothing changed, while strike marks rows that tick removes once the host's screen is gone.
 */
package net.pelsator.anrro.drill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.pelsator.anrro.drill.GoggleQueue.Click;
import net.pelsator.anrro.guide.Guide;

/** The goggle on a recipe page as the ports drive it: clicks queue, modifiers change counts, the list strikes rows. */
class GoggleQueueTest {

  /**
   * A layout is an output item plus a signature, so two layouts can share an output, as OAK and
   * BIRCH do.
   */
  record Layout(String out, String sig) {}

  static final Layout OAK = new Layout("plank", "oak_log>plank"), BIRCH = new Layout("plank", "birch_log>plank"),
      CHEST = new Layout("chest", "plank>chest");

  static final class Host implements GoggleHost<String> {
    final ItemQueue<String> queue = new ItemQueue<>();
    String target;
    Object screen = "recipe screen";
    /**
     * Every item has this same stock; stockAsked counts the reads so a test can check stock is
     * read only once.
     */
    long stock;
    int stockAsked;
    public Items<String> items() { return item -> item; }
    public String output(Object layout) { return ((Layout) layout).out; }
    public String signature(Object layout, String item) { return ((Layout) layout).sig; }
    public String category(Object layout) { return "crafting"; }
    public String name(String item) { return item; }
    public ItemQueue<String> queue() { return queue; }
    public long stock(String item, Object key, String recipe) { stockAsked++; return stock; }
    public void queueChanged() {}
    public void clearTarget() { target = null; }
    public boolean isTarget(String item) { return item.equals(target); }
    public String targetCategory() { return "crafting"; }
    public void target(String item, String category) { target = item; }
    public void preselect(String item, String category) {}
    public boolean opensFor(String item, String category) { return true; }
    public void tutorial(Guide.Event event) {}
    public Object screen() { return screen; }
    public void info(String message) {}
  }

  /**
   * textWidth is 6 px per character and lineHeight 9; every other call returns null, so drawing
   * does nothing, and a proxied method returning a primitive other than these two would throw
   * NullPointerException.
   */
  static final Gfx GFX = (Gfx) Proxy.newProxyInstance(Gfx.class.getClassLoader(), new Class<?>[] {Gfx.class},
      (p, m, a) -> m.getName().equals("textWidth") ? ((String) a[0]).length() * 6 : m.getName().equals("lineHeight") ? 9 : null);

  static final class View implements RecipePage<String> {
    final List<Layout> layouts = List.of(OAK, BIRCH);
    public Object id() { return layouts.get(0); }
    public int size() { return layouts.size(); }
    public String output() { return "plank"; }
    public String output(int i) { return layouts.get(i).out; }
    public String signature(int i, String item) { return layouts.get(i).sig; }
    public boolean drawable(int i) { return true; }
    public int at(int x, int y) { return -1; }
    /**
     * Layout i's box is x 10, y 20 + 40 * i, then 100 and 30, so the boxes do not overlap.
     */
    public void box(int i, int[] out) { System.arraycopy(new int[] {10, 20 + 40 * i, 100, 30}, 0, out, 0, 4); }
  }

  /**
   * Keyed by output and signature, so OAK and BIRCH make separate rows although both make plank.
   */
  static Object key(Layout l) { return ItemQueue.pinKey(l.out, l.sig); }

  @Test
  void clickQueuesTheRecipeOutputAsTargetOnTopOfItsStock() {
    Host host = new Host();
    GoggleQueue<String> goggle = new GoggleQueue<>(host);
    host.stock = 3;
    // Stock is 3 before the first click, so two clicks give a goal of 3 + 2 = 5.
    assertEquals(Click.QUEUED, goggle.recipeClick(OAK, 0, false, false));
    assertEquals(Click.QUEUED, goggle.recipeClick(OAK, 0, false, false));
    assertEquals("plank", host.target);
    assertEquals(2, host.queue.count(key(OAK)));
    // The stock is read once, when the row is made: the goal is it plus the count.
    assertEquals(5, host.queue.goal(key(OAK)));
    assertEquals(1, host.stockAsked);
    assertEquals("oak_log>plank", host.queue.current().recipe);
  }

  @Test
  void shiftCtrlAndRightClickChangeTheCount() {
    Host host = new Host();
    GoggleQueue<String> goggle = new GoggleQueue<>(host);
    // The shift flag adds 10 at once, and a right click takes one away.
    goggle.recipeClick(OAK, 0, true, false);
    assertEquals(10, host.queue.count(key(OAK)));
    goggle.recipeClick(OAK, 1, false, false);
    assertEquals(9, host.queue.count(key(OAK)));
    // Ctrl with a right click reports NONE and leaves the count alone.
    assertEquals(Click.NONE, goggle.recipeClick(OAK, 1, false, true));
    assertEquals(9, host.queue.count(key(OAK)));
    // 120 shift clicks would add 1200; the count stops at ItemQueue.MAX.
    for (int i = 0; i < 120; i++) goggle.recipeClick(OAK, 0, true, false);
    assertEquals(ItemQueue.MAX, host.queue.count(key(OAK)));
    // Taking past zero drops the row, and the target with it once the list is empty.
    goggle.recipeClick(CHEST, 0, false, false);
    goggle.recipeClick(CHEST, 1, true, false);
    assertEquals(List.of(key(OAK)), host.queue.entries().stream().map(e -> e.key).toList());
    // The target stays because the OAK row still holds the list.
    assertEquals("plank", host.target);
    goggle.recipeClick(CHEST, 0, false, false);
    // A ctrl left click empties the whole list, the CHEST row included, and the target is cleared
    // with it.
    goggle.recipeClick(OAK, 0, false, true);
    assertTrue(host.queue.isEmpty());
    assertNull(host.target);
  }

  @Test
  void pageCountsEachPinnedRecipeAndStruckRowsCountNone() {
    Host host = new Host();
    GoggleQueue<String> goggle = new GoggleQueue<>(host);
    View view = new View();
    goggle.recipeClick(OAK, 0, false, false);
    goggle.recipeClick(OAK, 0, false, false);
    goggle.recipeClick(BIRCH, 0, false, false);
    goggle.queue("plank", "crafting", ItemQueue.Press.ADD, null);
    GogglePage<String> page = goggle.page(null, view, host.items(), GFX);
    assertEquals(1, page.queued);
    // OAK was clicked twice and BIRCH once, and label(0) shows OAK's count as x2.
    assertEquals(List.of(2, 1), List.of(page.count(0), page.count(1)));
    assertEquals("x2", page.label(0));
    // The tag sits on the top right corner of the recipe's box: 11 wide, 8 tall, 2 px over it.
    assertEquals(0, GoggleQueue.tagAt(page, view, null, 99, 14));
    assertEquals(-1, GoggleQueue.tagAt(page, view, null, 98, 14));
    // With nothing changed, the old page object comes back as is.
    assertSame(page, goggle.page(page, view, host.items(), GFX));
    assertTrue(goggle.strike(key(OAK)));
    // Striking OAK's row changes the counts, so a new page is built, with OAK at 0 and no tag to
    // hit.
    GogglePage<String> struck = goggle.page(page, view, host.items(), GFX);
    assertNotSame(page, struck);
    assertEquals(List.of(0, 1), List.of(struck.count(0), struck.count(1)));
    assertEquals(-1, GoggleQueue.tagAt(struck, view, null, 99, 14));
  }

  @Test
  void struckRowsLeaveTheQueueOnlyOnceTheCardCloses() {
    Host host = new Host();
    GoggleQueue<String> goggle = new GoggleQueue<>(host);
    goggle.recipeClick(OAK, 0, false, false);
    goggle.recipeClick(CHEST, 0, false, false);
    assertTrue(goggle.strike(key(OAK)));
    // A second strike on the same row returns false and leaves it no longer struck: once the card
    // closes, only CHEST leaves.
    assertFalse(goggle.strike(key(OAK)));
    assertTrue(goggle.strike(key(CHEST)));
    goggle.tick();
    // While the host still has a screen, tick removes nothing.
    assertEquals(2, host.queue.size());
    // A null screen means the card has closed, so the next tick removes the struck rows.
    host.screen = null;
    goggle.tick();
    assertEquals(List.of(key(OAK)), host.queue.entries().stream().map(e -> e.key).toList());
    assertTrue(goggle.struck().isEmpty());
    assertEquals("plank", host.target);
    goggle.strike(key(OAK));
    // With the screen already gone, the strike takes effect on the next tick, and the emptied list
    // drops the target.
    goggle.tick();
    assertTrue(host.queue.isEmpty());
    assertNull(host.target);
  }
}
