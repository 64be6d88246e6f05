/*
 * Paints the recipe builder window each frame. draw() asks the host's dock for the window's
 * position and scale, reports the tour's spotlight rectangles, and then either records the whole
 * content into one shared DrawList or replays the last recording when changed() finds every
 * compared input unchanged. A recording draws, from top to bottom, the title lines, the tree view
 * (the main tree and its beside trees, laid out side by side), the right pane or the help page,
 * the plan line and the key rows. The tree view draws in one pass per BuilderLook layer over every
 * tree; batched layers collect their rects in a shared RectBatch and flush them once. All state is
 * static and shared across calls: sprites cached per Gfx, the last recording's inputs, per-tree
 * layouts, and the geometry that tourSpots() reads back on later frames.
 */
package net.pelsator.anrro.builder;

import static net.pelsator.anrro.builder.BuilderKeys.Action.BACK;
import static net.pelsator.anrro.builder.BuilderKeys.Action.DOWN;
import static net.pelsator.anrro.builder.BuilderKeys.Action.ENTER;
import static net.pelsator.anrro.builder.BuilderKeys.Action.HELP;
import static net.pelsator.anrro.builder.BuilderKeys.Action.LEFT;
import static net.pelsator.anrro.builder.BuilderKeys.Action.RIGHT;
import static net.pelsator.anrro.builder.BuilderKeys.Action.SCROLL_IN;
import static net.pelsator.anrro.builder.BuilderKeys.Action.SCROLL_OUT;
import static net.pelsator.anrro.builder.BuilderKeys.Action.TOGGLE;
import static net.pelsator.anrro.builder.BuilderKeys.Action.UP;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.pelsator.anrro.builder.BuildTree.Node;
import net.pelsator.anrro.builder.Choices.Mark;
import net.pelsator.anrro.client.KeyCap;
import net.pelsator.anrro.client.Marks;
import net.pelsator.anrro.client.RectBatch;
import net.pelsator.anrro.client.Sprite;
import net.pelsator.anrro.client.TitleFit;
import net.pelsator.anrro.drill.Gfx;
import net.pelsator.anrro.drill.RecipeBox;
import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.guided.Dock;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourSpots;

/**
 * Builder window painter, drawn through {@link Gfx}. The window's content is
 * recorded into a {@link DrawList} once and replayed while none of its inputs
 * change.
 */
public final class WindowDraw {

  /**
   * Static members only; the class is never instantiated.
   */
  private WindowDraw() {}

  // ---------- model ----------

  static final int CELL = 18; // slot cell; items draw at 16px inside it
  /**
   * One tree level is this tall. drawNode places level L at (rows - 1 - L) * ROW, so the root sits
   * in the bottom row and its children in the row above. NODE_Y is (32 - 18) / 2 = 7, which
   * centres the cell vertically in its row.
   */
  static final int ROW = 32;

  /** Item top this many pixels below its row's top. */
  static final int NODE_Y = (ROW - CELL) / 2;

  /**
   * Horizontal gap between neighbouring cells, passed to TreeLayout.of.
   */
  static final int HGAP = 8;

  /** Extra gap between neighbouring alternatives made in different machines. */
  static final int MACHINE_GAP = 6;

  /**
   * Outer padding. The title is drawn at (PAD, PAD), and the tree view starts at PAD + HEAD + SUB
   * = 28.
   */
  static final int PAD = 6;
  static final int HEAD = 12; // title line
  static final int SUB = 10; // subtitle line
  static final int HINT = 11; // plan line

  /**
   * Horizontally, the view runs from 6 to 240. The divider is at 243, and the pane starts at 6 +
   * 234 + 6 = 246 and ends at 422, which leaves PAD before WIN_W 428.
   */
  static final int VIEW_W = 13 * CELL; // 234
  static final int VIEW_H = 160;
  static final int PANE_W = 176;
  /**
   * The recipe drawing or the input grid starts this far below the pane's top, under the focus
   * icon and its name lines.
   */
  static final int PANE_HEAD = 22;
  /**
   * Height of a drawn keycap; cap() also never returns less than this as a width.
   */
  static final int KEY_H = 14;
  /**
   * Vertical distance between the two key rows; BOTTOM_H spans both of them.
   */
  static final int KEY_ROW = 18;
  static final int BOTTOM_H = 2 * KEY_ROW;
  static final int ARROW = 16; // edge arrow sprites

  /** Machine icon size when drawn at 0.75 scale. */
  static final int MI = Math.round(12f);

  public static final int WIN_W = 428;
  /**
   * Vertically, the view ends at 188 and the plan line sits at 190. The key rows sit at 205 and
   * 223, and the second row ends at 237.
   */
  public static final int WIN_H = 241;
  /**
   * Upper scale limit handed to Dock.treePlace.
   */
  public static final float MAX_SCALE = 1f;

  static final int BG = 0xC0000000;
  static final int SEP = 0x40FFFFFF; // faint separators
  static final int SLOT = 0xFF5A5A5A;
  static final int SLOT_BG = 0x60000000;
  static final int RECIPE = 0xFF8FA8C8;
  static final int RECIPE_BG = 0x50203048;
  static final int MACHINE = 0xFF9A9A9A;
  static final int HEX = 0xFF9A9A9A;
  static final int GOLD = 0xFFFFAA00;
  /**
   * Darkens dimmed nodes. UNCONFIRMED_BRANCH is the lighter shade used when a dimmed node lies on
   * the focus branch.
   */
  static final int UNCONFIRMED = 0x90000000;
  static final int UNCONFIRMED_BRANCH = 0x50000000;
  /**
   * Overlays every node of a ghost tree.
   */
  static final int GHOST = 0xC8000000;
  static final int CHECK = 0xFF4CE04C;
  static final int TITLE = 0xFFFFE066;
  static final int TEXT = 0xFFAAAAAA;
  /**
   * Colour of the enter hint when the tree has no action.
   */
  static final int DISABLED = 0xFF555555;

  /**
   * The Gfx the sprite fields below were resolved for, compared by identity in sprites().
   */
  private static Gfx spritesFor;
  private static Sprite ARROW_L;
  private static Sprite ARROW_R;
  private static Sprite ARROW_U;
  private static Sprite ARROW_D;
  private static Sprite CAP_ENTER;
  private static Sprite CAP_BACK;
  private static Sprite CAP_UP;
  private static Sprite CAP_DOWN;
  private static Sprite CAP_LEFT;
  private static Sprite CAP_RIGHT;
  /**
   * Texture handle that recipeBook() binds.
   */
  private static Object INVENTORY;

  /** Resolves the sprites and textures once per Gfx; a new Gfx resolves them again. */
  private static void sprites(Gfx g) {
    // Same Gfx instance: the cached sprites still belong to it.
    if (spritesFor == g)
      return;
    spritesFor = g;
    ARROW_L = new Sprite(g, "arrow-left", 0);
    ARROW_R = new Sprite(g, "arrow-right", 0);
    ARROW_U = new Sprite(g, "arrow-up", 0);
    ARROW_D = new Sprite(g, "arrow-down", 0);
    CAP_ENTER = new Sprite(g, "key-enter", 14);
    CAP_BACK = new Sprite(g, "key-back", 14);
    CAP_UP = new Sprite(g, "key-up", 14);
    CAP_DOWN = new Sprite(g, "key-down", 14);
    CAP_LEFT = new Sprite(g, "key-left", 14);
    CAP_RIGHT = new Sprite(g, "key-right", 14);
    // Source of the recipe book button that recipeBook() cuts out.
    INVENTORY = g.texture("minecraft", "textures/gui/container/inventory.png");
  }

  // ---------- render ----------

  private static final float[] PLACE = new float[2];
  /**
   * The single recording shared by every frame; draw() brackets each recording with record() and
   * done().
   */
  private static final DrawList LIST = new DrawList();

  /**
   * Draws the window where the dock puts it this frame and reports the tour's
   * spotlight targets for it.
   */
  public static <I, R> void draw(Gfx g, WindowHost<I, R> h) {
    // Sprites must be current for this Gfx before content or keycaps draw.
    sprites(g);
    // Kept static so that changed(), face() and treeFace() all read the same frame time. Faces
    // step once per second via now / 1000, which is why changed() also compares the second.
    now = g.millis();
    BuildTree<I, R> tree = h.tree();
    Dock dock = h.dock();
    int sw = h.screenW(), sh = h.screenH();
    // treePlace writes the window's left x into PLACE[0] and its scale into PLACE[1]; y comes from
    // BuilderLook.top on the scaled height.
    dock.treePlace(sw, sh, WIN_W, WIN_H, MAX_SCALE, 4f, h.dockProgress(), PLACE);
    float x0 = PLACE[0], sc = PLACE[1];
    float y0 = BuilderLook.top(sh, WIN_H * sc, 4f);

    // Tells the dock the window's screen rectangle.
    dock.tree(x0, y0, WIN_W * sc, WIN_H * sc, sc);
    // Runs before this frame's recording, so it uses the TOGGLE_CAP and spot geometry captured by
    // the most recent recording.
    tourSpots(x0, y0, sc, now);
    g.push();
    // Content is recorded in window units: after this translate and scale, coordinates run from 0
    // to WIN_W and from 0 to WIN_H.
    g.translate(x0, y0, 0f);
    g.scale(sc, sc, 1f);
    if (changed(g, h, tree)) {
      // Cleared first, so if content() throws, kept stays false and the next changed() must return
      // true and record again.
      kept = false;
      // Recording and replay get the same screen origin and scale.
      LIST.record(g, x0, y0, sc);
      content(LIST, h, tree);
      LIST.done();
      kept = true;
    } else if (!LIST.replay(g, x0, y0, sc)) {
      kept = false; // replay failed: record again next frame
    }
    g.pop();
  }

  /** The window's content, recorded for replay. */
  private static <I, R> void content(DrawList g, WindowHost<I, R> h, BuildTree<I, R> tree) {
    // Computed before anything draws, because the legend and the arrow cluster in drawKeys both
    // hang off this x.
    int ax = clusterX(g);
    g.depth(false);
    g.rect(0, 0, WIN_W, WIN_H, BG);
    int items = h.listed();
    // With three listed items, for example, the title reads "Recipe Builder — 3 items".
    String title = items > 1 ? "Recipe Builder — " + items + " items" : "Recipe Builder";
    // TitleFit returns the text and a scale so the line fits within WIN_W - 2 * PAD = 416 pixels;
    // text() then draws it at that scale.
    TitleFit tf = TitleFit.fit(title, WIN_W - 2 * PAD, 1f, g::textWidth);
    text(g, tf.text, PAD, PAD, tf.scale, TITLE);
    // A ghost tree's subtitle uses BuilderKeys.removedLine with the enter key's label, which
    // matches the "removed" tag drawNode writes under ghost nodes.
    String line = tree.ghost() ? BuilderKeys.removedLine(h.name(tree.root().item), h.capLabel(ENTER))
        : BuilderKeys.currentRecipe(h.name(tree.root().item));
    TitleFit sf = TitleFit.fit(line, WIN_W - 2 * PAD, 1f, g::textWidth);
    text(g, sf.text, PAD, PAD + HEAD, sf.scale, TEXT);

    // The view's top-left corner in window units, (6, 28).
    int vx = PAD, vy = PAD + HEAD + SUB;
    drawTreeView(g, h, tree, vx, vy);
    // a faint 1px divider between the tree view and the pane
    g.rect(vx + VIEW_W + 3, vy, vx + VIEW_W + 3 + 1, vy + VIEW_H, SEP);
    // The help page takes the pane's exact place.
    if (h.help())
      drawHelp(g, h, vx + VIEW_W + 6, vy);
    else
      drawPane(g, h, tree, vx + VIEW_W + 6, vy);

    // Top of the first key row. The separator sits 3 pixels above it, which is where tourSpots
    // starts the KEYS spot.
    int iy = vy + VIEW_H + HINT + 6;
    // The plan line sits just under the view, at y 190.
    planState(g, h, tree, PAD, WIN_W - PAD, vy + VIEW_H + 2);
    g.rect(0, iy - 3, WIN_W, iy - 3 + 1, SEP);
    drawKeys(g, h, tree, PAD, iy, iy + KEY_ROW, ax, BuilderLook.clusterTop(iy, 32, 29));
  }

  /** The toggle keycap's x, y and width, captured while the content paints. */
  private static final int[] TOGGLE_CAP = new int[3];

  // Tree geometry captured while the content paints, so a tour step can frame
  // the node it talks about.
  private static BuildTree<?, ?> spotTree;
  /**
   * Holds only the main tree's layout, so a node from a beside tree is missing from spotLay.x and
   * no TREE or MARK spot is reported for it.
   */
  private static TreeLayout<?> spotLay;
  /**
   * spotOx and spotOy are the scroll offsets in zoomed tree units; spotVx and spotVy are the
   * view's origin in window units; spotRows is the shared level count.
   */
  private static int spotOx, spotOy, spotRows, spotVx, spotVy;
  /**
   * Stays at 1 until the first recording stores the zoom.
   */
  private static float spotZoom = 1f;

  /** Reports the tour's spotlight targets that are asked for, in screen pixels. */
  private static void tourSpots(float x0, float y0, float sc, long now) {
    // A spot is reported only when the tour asks for it. Window units become screen units through
    // x0 + v * sc and y0 + v * sc.
    if (TourSpots.wants(Tour.Spot.TOGGLE_KEY))
      TourSpots.put(Tour.Spot.TOGGLE_KEY, x0 + TOGGLE_CAP[0] * sc, y0 + TOGGLE_CAP[1] * sc, TOGGLE_CAP[2] * sc,
          KEY_H * sc, now);
    // Repeats content()'s layout arithmetic, so a change there must be mirrored here.
    int vy = PAD + HEAD + SUB;
    if (TourSpots.wants(Tour.Spot.PANE))
      TourSpots.put(Tour.Spot.PANE, x0 + (PAD + VIEW_W + 6) * sc, y0 + vy * sc, PANE_W * sc, VIEW_H * sc, now);
    if (TourSpots.wants(Tour.Spot.KEYS)) {
      // 28 + 160 + 11 + 3 = 202, the separator line; the spot runs from there to the window's
      // bottom.
      int iy = vy + VIEW_H + HINT + 3;
      TourSpots.put(Tour.Spot.KEYS, x0, y0 + iy * sc, WIN_W * sc, (WIN_H - iy) * sc, now);
    }
    // Returns early, so a ROW request suppresses any TREE or MARK spot on the same frame.
    if (TourSpots.wants(Tour.Spot.ROW)) {
      row(x0, y0, sc, now);
      return;
    }
    Object n = TourSpots.treeNode;
    boolean mark = TourSpots.wants(Tour.Spot.MARK);
    // Needs TREE or MARK to be wanted, a target node, and at least one recording that captured the
    // tree geometry.
    if ((!TourSpots.wants(Tour.Spot.TREE) && !mark) || n == null || spotTree == null) return;
    Integer cx = spotLay.x.get(n);
    if (cx == null) return;
    BuildTree.Node<?, ?> node = (BuildTree.Node<?, ?>) n;
    // The same cell-to-item arithmetic as drawNode: the 16px item starts at the cell centre minus
    // 9 plus 1.
    int left = spotOx + cx - CELL / 2 + 1;
    // Matches drawNode's rowTop, with the node's shown depth used as its level.
    int top = spotOy + (spotRows - 1 - spotTreeDepth(node)) * ROW + NODE_Y;
    // Maps from scrolled, zoomed tree units into window units: view origin plus coordinate times
    // zoom; the item is 16 pixels times the zoom.
    float wx = spotVx + left * spotZoom, wy = spotVy + top * spotZoom, ws = 16f * spotZoom;
    // Clamps the box inside the view, so a node scrolled off the edge is framed at the border
    // instead; with spotVx 6, a wx of -20 becomes 6.
    wx = Math.max(spotVx, Math.min(wx, spotVx + VIEW_W - ws));
    wy = Math.max(spotVy, Math.min(wy, spotVy + VIEW_H - ws));
    if (mark) {
      // a 4x9 box left of the slot, where the choose mark sits
      TourSpots.put(Tour.Spot.MARK, x0 + (wx - 5f * spotZoom) * sc, y0 + (wy + 5f * spotZoom) * sc,
          4f * spotZoom * sc, 9f * spotZoom * sc, now);
    } else {
      TourSpots.put(Tour.Spot.TREE, x0 + wx * sc, y0 + wy * sc, ws * sc, ws * sc, now);
    }
  }

  /** Frames the tour's row of nodes, clipped to the tree view. */
  private static void row(float x0, float y0, float sc, long now) {
    // The nodes the tour wants framed as one row.
    java.util.List<?> kids = TourSpots.treeRow;
    if (kids == null || spotTree == null) return;
    // lx and rx start inverted, so if no node is laid out, lx > rx and nothing is reported. under
    // is the height added below the items, 3 by default.
    int lx = Integer.MAX_VALUE, rx = Integer.MIN_VALUE, top = 0, under = 3;
    for (Object o : kids) {
      Integer cx = spotLay.x.get(o);
      if (cx == null) continue;
      BuildTree.Node<?, ?> node = (BuildTree.Node<?, ?>) o;
      int left = spotOx + cx - CELL / 2 + 1;
      lx = Math.min(lx, left);
      rx = Math.max(rx, left + 16);
      // top keeps the value from the last laid-out node in the list.
      top = spotOy + (spotRows - 1 - spotTreeDepth(node)) * ROW + NODE_Y;
      if (node.modNode()) under = 9; // the mod name is written under a mod node
    }
    if (lx > rx) return;
    // The box is padded 7 pixels on the left, 3 on the right and 5 above, reaches 16 + under below
    // the item top, and is clamped to the view.
    float wx0 = Math.max(spotVx, spotVx + (lx - 7) * spotZoom);
    float wx1 = Math.min(spotVx + VIEW_W, spotVx + (rx + 3) * spotZoom);
    float wy0 = Math.max(spotVy, spotVy + (top - 5) * spotZoom);
    float wy1 = Math.min(spotVy + VIEW_H, spotVy + (top + 16 + under) * spotZoom);
    // A row that lies wholly outside the view clamps to an empty box and is not reported.
    if (wx0 >= wx1 || wy0 >= wy1) return;
    TourSpots.put(Tour.Spot.ROW, x0 + wx0 * sc, y0 + wy0 * sc, (wx1 - wx0) * sc, (wy1 - wy0) * sc, now);
  }

  /** Whether the host, the tree or its focus still waits on data. */
  private static <I, R> boolean reading(WindowHost<I, R> h, BuildTree<I, R> tree) {
    // changed() uses this to decide whether the loading line belongs to the compared inputs.
    return h.loading() || tree.loading() || tree.focus().loading();
  }

  // last recording's inputs, compared by changed()
  private static Object[] keptBesideState = new Object[0];
  /**
   * Each of these holds the value from the last recording; changed() compares against it.
   */
  private static int keptBefore, keptZoom, keptListed, keptRemaining;
  private static boolean keptHelp;
  /**
   * Starts at -1 so a first comparison cannot match a real helpLit value by chance; the first
   * frame records anyway because kept starts false.
   */
  private static int keptLit = -1;
  private static boolean keptTreeLoading, keptLoading;
  private static long keptSecond;
  /**
   * Every action, so each keycap's label and default flag are compared and remembered.
   */
  private static final BuilderKeys.Action[] KEYS = BuilderKeys.Action.values();
  private static final String[] keptLabel = new String[KEYS.length];
  private static final boolean[] keptDefault = new boolean[KEYS.length];

  /**
   * True only after a recording finished; replay failure or an exception leaves it false.
   */
  private static boolean kept;
  private static Gfx keptG;
  private static BuildTree<?, ?> keptTree, keptMark;
  /**
   * keptLine holds the loading line only while reading() is true, and null otherwise.
   */
  private static Object keptView, keptPlan, keptLine, keptNumbers;
  private static java.util.List<?> keptBeside;

  /**
   * Whether the content's inputs moved since the last recording; on true,
   * remembers the new inputs.
   */
  private static <I, R> boolean changed(Gfx g, WindowHost<I, R> h, BuildTree<I, R> tree) {
    java.util.List<BuildTree<I, R>> beside = h.beside();
    int nb = beside.size();
    // Most inputs compare by identity (==), so a change is seen only when the host or tree returns
    // a different object; an object mutated in place goes unnoticed. keptSecond forces a new
    // recording at least once per second so per-second faces advance. The loading line compares by
    // equals, and only while something is reading.
    boolean same = kept && g == keptG && tree == keptTree && tree.view() == keptView && tree.planState() == keptPlan
        && tree.loading() == keptTreeLoading && beside == keptBeside && nb * 3 == keptBesideState.length
        && h.besideBefore() == keptBefore && h.numbers() == keptNumbers && h.markTree() == keptMark
        && h.zoom() == keptZoom && h.help() == keptHelp && h.helpLit() == keptLit
        && h.loading() == keptLoading && h.listed() == keptListed && h.remaining() == keptRemaining
        && now / 1000L == keptSecond && (!reading(h, tree) || h.loadingLine().equals(keptLine));
    // Three stored entries per beside tree: view, planState, and loading as a Boolean.
    for (int i = 0; same && i < nb; i++) {
      BuildTree<I, R> b = beside.get(i);
      // Boxing through Boolean.TRUE and Boolean.FALSE keeps the == comparison against the stored
      // constants valid.
      same = b.view() == keptBesideState[3 * i] && b.planState() == keptBesideState[3 * i + 1]
          && (b.loading() ? Boolean.TRUE : Boolean.FALSE) == keptBesideState[3 * i + 2];
    }
    for (int i = 0; same && i < KEYS.length; i++)
      same = h.capLabel(KEYS[i]) == keptLabel[i] && h.defaultKey(KEYS[i]) == keptDefault[i];
    if (same)
      return false;
    keptG = g;
    keptTree = tree;
    keptView = tree.view();
    keptPlan = tree.planState();
    keptTreeLoading = tree.loading();
    keptBeside = beside;
    // The array is reallocated only when the number of beside trees changes.
    if (keptBesideState.length != nb * 3)
      keptBesideState = new Object[nb * 3];
    for (int i = 0; i < nb; i++) {
      BuildTree<I, R> b = beside.get(i);
      keptBesideState[3 * i] = b.view();
      keptBesideState[3 * i + 1] = b.planState();
      keptBesideState[3 * i + 2] = b.loading() ? Boolean.TRUE : Boolean.FALSE;
    }
    keptBefore = h.besideBefore();
    keptNumbers = h.numbers();
    keptMark = h.markTree();
    keptZoom = h.zoom();
    keptHelp = h.help();
    keptLit = h.helpLit();
    keptLoading = h.loading();
    keptListed = h.listed();
    keptRemaining = h.remaining();
    // Stored only while something is loading, so a changing loading line outside loading does not
    // force re-recording.
    keptLine = reading(h, tree) ? h.loadingLine() : null;
    keptSecond = now / 1000L;
    for (int i = 0; i < KEYS.length; i++) {
      keptLabel[i] = h.capLabel(KEYS[i]);
      keptDefault[i] = h.defaultKey(KEYS[i]);
    }
    return true;
  }

  // A tree's layout, recomputed only when the tree's view changes.
  static final class Laid<I, R> {
    /**
     * The view object this layout was built for; a different view object triggers a new layout.
     */
    Object layFor;
    TreeLayout<Node<I, R>> lay;
    /**
     * Number of shown levels, from levels() on the root.
     */
    int rows;
  }

  /**
   * Keys are held weakly, so a layout entry can be collected once its tree is no longer referenced
   * elsewhere.
   */
  private static final Map<BuildTree<?, ?>, Laid<?, ?>> laid = new WeakHashMap<>();

  @SuppressWarnings("unchecked")
  static <I, R> Laid<I, R> laid(BuildTree<I, R> t) {
    // The cast holds because only laid() stores entries, each built for the tree it is keyed by.
    Laid<I, R> l = (Laid<I, R>) laid.get(t);
    if (l == null)
      laid.put(t, l = new Laid<>());
    if (l.layFor != t.view()) {
      l.layFor = t.view();
      // The gap function adds MACHINE_GAP only between two neighbouring alternatives whose
      // machines differ; Objects.equals treats two null machines as the same.
      l.lay = TreeLayout.of(t.root(), t::shownChildren, CELL, HGAP,
          (a, b) -> a.alternative() && b.alternative() && !Objects.equals(t.machine(a), t.machine(b)) ? MACHINE_GAP : 0);
      l.rows = levels(t, t.root());
    }
    return l;
  }

  private static long now;
  /**
   * Lays out the main tree and its beside trees on a shared baseline, scrolls so the focus stays
   * in view at the current zoom, draws every layer inside a clip, and then adds edge arrows where
   * trees extend beyond the view. It also records the geometry tourSpots needs.
   */
  static <I, R> void drawTreeView(DrawList g, WindowHost<I, R> h, BuildTree<I, R> tree, int vx, int vy) {
    Node<I, R> root = tree.root();
    Laid<I, R> cur = laid(tree);
    TreeLayout<Node<I, R>> lay = cur.lay;
    java.util.List<BuildTree<I, R>> beside = h.beside();
    int nb = beside.size();
    @SuppressWarnings("unchecked")
    Laid<I, R>[] bl = new Laid[nb];
    for (int i = 0; i < nb; i++)
      bl[i] = laid(beside.get(i));
    // Uses the tallest tree's level count for all trees, so every root sits in the same bottom
    // row. For example, if the main tree has 3 levels and a beside tree has 5, all is 5 and the
    // main root still draws in row 4.
    int all = cur.rows;
    for (Laid<I, R> o : bl)
      all = Math.max(all, o.rows);
    // Offsets are relative to the main tree's own x = 0.
    int[] off = besideOffsets(lay, bl, h.besideBefore());
    // minX goes negative when beside trees stand to the main tree's left.
    int minX = 0, maxX = lay.width;
    for (int i = 0; i < nb; i++) {
      minX = Math.min(minX, off[i]);
      maxX = Math.max(maxX, off[i] + bl[i].lay.width);
    }
    int treeW = maxX - minX, treeH = all * ROW;
    Node<I, R> f = tree.focus();
    // Unboxes the focus's x, so the focus must be a shown node of the main tree's layout; a
    // missing entry throws NullPointerException.
    int fx = lay.x.get(f);
    // The vertical centre of the focus's row.
    int fy = (all - 1 - depth(tree, f)) * ROW + ROW / 2;
    // scroll so the focus stays in view
    float z = BuilderLook.zoomScale(h.zoom());
    int vw = BuilderLook.zoomView(VIEW_W, h.zoom()), vh = BuilderLook.zoomView(VIEW_H, h.zoom());
    // vw and vh are the view's size in zoomed units; slide and rise turn the focus position into
    // the scroll offsets ox and oy.
    int ox = BuilderLook.slide(fx, vw);
    int oy = BuilderLook.rise(fy, treeH, vh, ROW);
    // Captures this recording's geometry for later frames' tourSpots and row.
    spotTree = tree;
    spotLay = lay;
    spotOx = ox;
    spotOy = oy;
    spotRows = all;
    spotZoom = z;
    spotVx = vx;
    spotVy = vy;
    g.clip(vx, vy, VIEW_W, VIEW_H);
    g.push();
    // The finally block pops and unclips even if a layer throws, and it clears batch so later
    // rect() calls draw directly.
    try {
      g.translate(vx, vy, 0f);
      g.scale(z, z, 1f);
      // one pass per layer over every tree; batched layers flush their rects once
      for (BuilderLook.Layer p : BuilderLook.Layer.values()) {
        // Rects go to the shared batch only while a batched layer draws.
        batch = p.batched ? RECTS : null;
        // The main tree draws at ox and each beside tree at ox + off[i], sharing oy and the row
        // count.
        drawNode(g, h, tree, root, ox, oy, lay, 0, all, p);
        for (int i = 0; i < nb; i++) {
          BuildTree<I, R> o = beside.get(i);
          drawNode(g, h, o, o.root(), ox + off[i], oy, bl[i].lay, 0, all, p);
        }
        if (batch != null)
          batch.flush(g);
      }
    } finally {
      batch = null;
      g.pop();
      g.unclip();
    }
    // Drawn after unclipping and outside the zoom, in the view's top-left corner.
    if (tree.loading())
      g.text(h.loadingLine(), vx + 2, vy + 2, TEXT, true);
    // arrows on the edges where the tree extends beyond the view
    boolean[] mh = BuilderLook.more(ox + minX, treeW, vw);
    // The horizontal check starts at ox + minX, so beside trees to the left count; flag [0]
    // selects the left or up arrow and flag [1] the right or down arrow.
    boolean[] mv = BuilderLook.more(oy, treeH, vh);
    int midY = vy + VIEW_H / 2 - ARROW / 2;
    int midX = vx + VIEW_W / 2 - ARROW / 2;
    if (mh[0])
      g.sprite(ARROW_L, vx + 1, midY, ARROW, ARROW);
    if (mh[1])
      g.sprite(ARROW_R, vx + VIEW_W - ARROW - 1, midY, ARROW, ARROW);
    if (mv[0])
      g.sprite(ARROW_U, midX, vy + 1, ARROW, ARROW);
    if (mv[1])
      g.sprite(ARROW_D, midX, vy + VIEW_H - ARROW - 1, ARROW, ARROW);
  }

  /**
   * Left offset of each beside tree, with the main tree's layout width standing
   * at position besideBefore.
   */
  static <I, R> int[] besideOffsets(TreeLayout<Node<I, R>> lay, Laid<I, R>[] bl, int besideBefore) {
    // Widths in display order, with the main tree inserted at besideBefore. Beside widths 40 and
    // 60 with besideBefore 1 and a main width of 100 give {40, 100, 60}. besideBefore must lie
    // between 0 and bl.length.
    int[] w = new int[bl.length + 1];
    for (int i = 0, j = 0; i < w.length; i++)
      w[i] = i == besideBefore ? lay.width : bl[j++].lay.width;
    int[] all = Roots.offsets(w, besideBefore);
    int[] out = new int[bl.length];
    for (int i = 0, j = 0; i < w.length; i++)
      if (i != besideBefore)
        out[j++] = all[i];
    return out;
  }

  /**
   * Counts levels including n itself: a node with no shown children is 1, and each shown
   * generation adds 1.
   */
  static <I, R> int levels(BuildTree<I, R> t, Node<I, R> n) {
    int d = 0;
    for (Node<I, R> c : t.shownChildren(n))
      d = Math.max(d, levels(t, c));
    return 1 + d;
  }

  @SuppressWarnings("unchecked")
  private static int spotTreeDepth(BuildTree.Node<?, ?> n) {
    // spotTree must be the tree the node came from; the casts only satisfy the generic signature.
    return ((BuildTree<Object, Object>) spotTree).shownDepth((Node<Object, Object>) n);
  }

  static <I, R> int depth(BuildTree<I, R> t, Node<I, R> n) {
    return t.shownDepth(n);
  }

  /** The item the node shows in the tree at this second. */
  static <I, R> I treeFace(BuildTree<I, R> t, Node<I, R> n) {
    return t.treeFace(n, now / 1000L);
  }

  /** The item the node shows at this second. */
  static <I, R> I face(BuildTree<I, R> t, Node<I, R> n) {
    return t.face(n, now / 1000L);
  }

  /** The line under a node's name: the recipe's subtitle or mod for recipes, the item's subtitle otherwise. */
  static <I, R> String subtitle(WindowHost<I, R> h, BuildTree<I, R> t, Node<I, R> n) {
    // Returning null makes drawPane centre the name alone.
    if (n.modNode())
      return null;
    if (n.isItem() || n.recipe() == null)
      return h.subtitle(face(t, n));
    String s = h.recipeSubtitle(n.recipe());
    // A recipe without its own subtitle falls back to the name of the mod the tree assigns it to.
    return s != null ? s : h.modName(t.modOfRecipe(n));
  }

  /** The small indicator stack: the first input for recipes, else the catalyst. */
  static <I, R> I icon(WindowHost<I, R> h, BuildTree<I, R> t, Node<I, R> n) {
    if (n.isItem())
      return face(t, n);
    // May return an empty stack; callers check it with none().
    java.util.List<Node<I, R>> ins = t.children(n);
    if (!ins.isEmpty())
      return ins.get(0).item;
    RecipeView<I> v = h.view(n.recipe());
    return v != null ? v.catalyst() : null;
  }

  /** The recipe's catalyst, or null. */
  static <I, R> I machineIcon(WindowHost<I, R> h, R r) {
    RecipeView<I> v = h.view(r);
    return v != null ? v.catalyst() : null;
  }

  /**
   * Treats null and the host's empty item alike.
   */
  static <I> boolean none(WindowHost<I, ?> h, I item) {
    return item == null || h.isEmpty(item);
  }

  /** Whether a node is a child of the focus or on the focus's path to the root. */
  static <I, R> boolean onBranch(BuildTree<I, R> t, Node<I, R> n) {
    // A resting tree highlights no branch at all.
    if (t.resting())
      return false;
    // The focus's direct shown children are on the branch.
    if (t.shownParent(n) == t.focus())
      return true;
    // Walks real parent links from the focus up to the root; the focus itself counts.
    for (Node<I, R> x = t.focus(); x != null; x = x.parent)
      if (x == n)
        return true;
    return false;
  }

  // While a batched layer draws, rects collect here and flush once.
  private static final RectBatch RECTS = new RectBatch();
  /**
   * Non-null only while a batched layer of drawTreeView draws; the pane and help page therefore
   * draw their rects directly.
   */
  private static RectBatch batch;

  private static void rect(Gfx g, int x0, int y0, int x1, int y1, int c) {
    // Every helper shape goes through here, so batching covers frames, marks and lines alike.
    if (batch != null)
      batch.add(x0, y0, x1, y1, c);
    else
      g.rect(x0, y0, x1, y1, c);
  }

  /** One node and its subtree, for one layer. */
  static <I, R> void drawNode(Gfx g, WindowHost<I, R> h, BuildTree<I, R> tree, Node<I, R> n, int left, int top,
      TreeLayout<Node<I, R>> lay, int level, int rows, BuilderLook.Layer pass) {
    // n must have an entry in lay.x.
    int cx = left + lay.x.get(n);
    int rowTop = top + (rows - 1 - level) * ROW;
    // For example, with cx 50 and rowTop 64, the item draws at (42, 71) inside the cell at (41,
    // 70).
    int ix = cx - CELL / 2 + 1, iy = rowTop + NODE_Y; // the 16px item in its 18px cell
    java.util.List<Node<I, R>> cs = tree.shownChildren(n);
    // Links are drawn before recursing and the node's own face after, so within one layer a parent
    // paints over anything its children left beneath it.
    if (!cs.isEmpty()) {
      if (pass == BuilderLook.Layer.LINKS || pass == BuilderLook.Layer.ITEMS)
        drawLinks(g, h, tree, n, cs, cx, iy, left, lay, pass);
      for (Node<I, R> c : cs)
        drawNode(g, h, tree, c, left, top, lay, level + 1, rows, pass);
    }
    switch (pass) {
      case LINKS:
        // Items, mod nodes and lone nodes get square slots; other nodes get the rounded recipe
        // frame.
        if (n.isItem() || n.modNode() || tree.lone(n))
          slotFrame(g, ix - 1, iy - 1);
        else
          roundFrame(g, ix - 1, iy - 1);
        break;
      case ITEMS:
        if (n.modNode())
          modFace(g, h, n.mod, ix, iy);
        else if (n.isItem() || tree.lone(n))
          g.item(treeFace(tree, n), ix, iy, "");
        else {
          I ic = icon(h, tree, n);
          if (!none(h, ic))
            smallStack(g, ic, ix + 2, iy + 2, 0.75f);
        }
        break;
      case FOCUS:
        // A ghost tree darkens every node; otherwise only dimmed nodes are darkened, more lightly
        // on the focus branch.
        if (tree.ghost())
          rect(g, ix - 1, iy - 1, ix + 17, iy + 17, GHOST);
        else if (tree.dimmed(n))
          rect(g, ix - 1, iy - 1, ix + 17, iy + 17, onBranch(tree, n) ? UNCONFIRMED_BRANCH : UNCONFIRMED);
        boolean focused = n == tree.focus() && !tree.resting();
        // The focus outline sits 2 pixels outside the item, 20 pixels square.
        if (focused)
          outline(g, ix - 2, iy - 2, CELL + 2, CELL + 2, BuilderLook.item(true));
        break;
      case MARKS:
        if (tree.ghost())
          break;
        // Only decided nodes carry a mark, and a cross is hidden on nodes for which outBesidePick
        // holds.
        Mark m = tree.decided(n) ? tree.drawnMark(n) : null;
        if (m == Mark.CROSS && tree.outBesidePick(n))
          m = null;
        boolean itemLike = n.isItem() || tree.lone(n);
        // BuilderLook.mark picks the shown mark from four flags: item-like, check, cross, and an
        // open choice on an item-like node.
        switch (BuilderLook.mark(itemLike, m == Mark.CHECK, m == Mark.CROSS, itemLike && tree.openChoice(n))) {
          case CHECK:
            // An open branch shows the choose mark plus the check, except that an item-like node
            // not yet entered shows the choose mark only.
            if (tree.openBranch(n)) {
              choose(g, ix, iy);
              if (itemLike && !tree.entered(n))
                break;
              check(g, ix + CELL - 6, iy - 3, BuilderLook.check());
              break;
            }
            check(g, ix + CELL - 6, iy - 3, BuilderLook.check());
            break;
          case STOP:
            Marks.draw(g, BuilderLook.STOP_PX, ix + CELL - 6, iy - 4, BuilderLook.STOP_RED, BuilderLook.STOP_OUTLINE);
            break;
          case CHOOSE:
            choose(g, ix, iy);
            if (m == Mark.CHECK && tree.entered(n))
              check(g, ix + CELL - 6, iy - 3, BuilderLook.check());
            break;
          default:
            if (tree.toPick(n))
              choose(g, ix, iy);
            break;
        }
        // Only a non-ghost root gets a number plate; the TEXT pass writes the number into it.
        Integer st = step(h, tree, n);
        if (st != null)
          hexFrame(g, ix - 4, iy - 4, st);
        break;
      case TEXT:
        if (tree.ghost()) {
          // ix + 8 is the item's centre; at half scale, the text's half-width is textWidth / 4.
          small(g, "removed", ix + 8 - g.textWidth("removed") / 4, iy + 18, 0xFFE04C4C);
          break;
        }
        if (n.modNode()) {
          String name = h.modName(n.mod); // the mod's name under its icon
          // The mod name is shortened by fitSmall with a limit of 24 before centring.
          String under = BuilderKeys.fitSmall(name, 24, g::textWidth);
          small(g, under, ix + 8 - g.textWidth(under) / 4, iy + 18, TEXT);
          break;
        }
        // Recipe nodes get no number, question mark or badge.
        if (!n.isItem() && !tree.lone(n))
          break;
        st = step(h, tree, n);
        // The number goes inside the plate drawn in the MARKS pass; without a number, a question
        // node gets a full-size "?".
        if (st != null)
          small(g, Integer.toString(st), ix - 4 + 3, iy - 4 + 2, HEX);
        else if (tree.question(n))
          g.text("?", ix - 3, iy - 4, -1, true);
        int[] b = tree.badge(n);
        if (b != null)
          small(g, (b[0] == 0 ? "?" : Integer.toString(b[0])) + "/" + b[1], ix, iy + 12, b[0] == 0 && tree.openChoice(n) ? -1 : TEXT);
        break;
    }
  }

  /** The item number shown on a tree's root, or null. */
  static <I, R> Integer step(WindowHost<I, R> h, BuildTree<I, R> tree, Node<I, R> n) {
    // Ghost trees and non-root nodes never get a number; an itemNumber of 0 or less means none.
    if (n == tree.root() && !tree.ghost()) {
      int k = h.itemNumber(tree);
      return k > 0 ? k : null;
    }
    return null;
  }

  /**
   * The links from n up to its children, gold along the focus branch, dashed
   * where n is a choice; plus the machine brackets and icons above recipe rows.
   */
  static <I, R> void drawLinks(Gfx g, WindowHost<I, R> h, BuildTree<I, R> tree, Node<I, R> n,
      java.util.List<Node<I, R>> cs, int cx, int iy, int left, TreeLayout<Node<I, R>> lay, BuilderLook.Layer pass) {
    // Links out of a choice, meaning an item with several options or a mod node, are dashed.
    boolean choice = (n.isItem() && n.options.size() > 1) || n.modNode();
    boolean recipes = !cs.isEmpty() && cs.get(0).alternative();
    // childIy is the children's item top, one row up.
    int childIy = iy - ROW;
    // With iy 100, childIy is 68, from is 87 (90 for a choice), and bar is 93; child stems run
    // from just under the children down to bar.
    int from = childIy + 18 + (choice ? 3 : 1);
    int bar = (from + iy) / 2;
    int[] xs = new int[cs.size()];
    for (int i = 0; i < cs.size(); i++)
      xs[i] = left + lay.x.get(cs.get(i));
    if (pass == BuilderLook.Layer.LINKS) {
      // plain links first, gold ones over them
      boolean anyGold = false;
      // Two passes, plain links first and gold second, so gold overlays plain where they meet. The
      // parent's stem is gold when any child link was.
      for (int p = 0; p < 2; p++)
        for (int i = 0; i < cs.size(); i++) {
          boolean gold = onBranch(tree, cs.get(i));
          if (gold != (p == 1))
            continue;
          anyGold |= gold;
          int col = BuilderLook.line(gold), t = BuilderLook.thickness(gold);
          vline(g, xs[i], from, bar, col, t, choice);
          hline(g, Math.min(xs[i], cx), Math.max(xs[i], cx), bar, col, t, choice);
        }
      vline(g, cx, bar, iy - 1, BuilderLook.line(anyGold), BuilderLook.thickness(anyGold), choice);
    }
    // A run extends while the next child has an equal, non-null machine, so a child with a null
    // machine gets a bracket of its own. The bracket spans the run's cells plus 3 pixels. The
    // LINKS pass draws the dashed box, and the ITEMS pass puts the machine icon on its top-left
    // corner.
    if (choice && recipes) {
      // each run of alternatives in the same machine gets one bracket
      for (int i = 0; i < cs.size();) {
        int j = i;
        String m = tree.machine(cs.get(i));
        while (j + 1 < cs.size() && m != null && m.equals(tree.machine(cs.get(j + 1))))
          j++;
        int bx0 = xs[i] - CELL / 2 - 3, bx1 = xs[j] + CELL / 2 + 3;
        int by0 = childIy - 6, by1 = childIy + 18 + 3;
        if (pass == BuilderLook.Layer.LINKS)
          dashedBox(g, bx0, by0, bx1, by1, HEX);
        else {
          I mi = machineIcon(h, cs.get(i).recipe());
          if (!none(h, mi))
            smallStack(g, mi, bx0 + 2 - MI / 2, by0 - 1 - MI / 2, BuilderLook.MACHINE_ICON);
        }
        // Continues after the run just bracketed.
        i = j + 1;
      }
    } else if (n.isItem() && n.options.size() == 1 && pass == BuilderLook.Layer.ITEMS) {
      // A single-option item shows its one recipe's machine icon centred above the item, MI pixels
      // high.
      I mi = machineIcon(h, n.options.get(0));
      if (!none(h, mi))
        smallStack(g, mi, cx - MI / 2, iy - 1 - MI, BuilderLook.MACHINE_ICON);
    }
  }

  /**
   * Namespace and path of the fallback logo texture loaded by curseForge().
   */
  static final String[] MODLOADER = {"anrro", "textures/gui/modloader.png"};
  private static WindowHost.Logo curseForgeLogo;
  private static Gfx curseForgeFor;

  /**
   * paneTag returns this exact string, colour code included, and drawPane compares against it to
   * add the stop mark.
   */
  static final String STOP_TAG = "§cstop at this level";

  /**
   * A mod node's face: the mod's logo fit into 16px, else its sample item,
   * else the CurseForge logo.
   */
  static <I, R> void modFace(Gfx g, WindowHost<I, R> h, String mod, int x, int y) {
    WindowHost.Logo logo = h.modLogo(mod);
    // Fallback order: the mod's logo, then its sample item, then the bundled logo; if none of
    // these exists, nothing draws.
    if (logo == null) {
      I item = h.modItem(mod);
      if (item != null && !none(h, item)) {
        g.item(item, x, y, "");
        return;
      }
      logo = curseForge(g);
      if (logo == null)
        return;
    }
    int w = 16, ht = 16;
    // Keeps the aspect ratio within 16 pixels. A 32x16 logo draws at 16x8, centred 4 pixels down;
    // the Math.max keeps each side at least 1.
    if (logo.w > logo.h)
      ht = Math.max(1, Math.round(16 * (float) logo.h / logo.w));
    else if (logo.h > logo.w)
      w = Math.max(1, Math.round(16 * (float) logo.w / logo.h));
    g.color(1, 1, 1, 1);
    g.enableBlend();
    g.bind(logo.texture);
    // Blits the whole texture, logo.w by logo.h, scaled into w by ht.
    g.blit(x + (16 - w) / 2, y + (16 - ht) / 2, 0f, 0f, logo.w, logo.h, w, ht, logo.w, logo.h);
  }

  private static void choose(Gfx g, int ix, int iy) {
    Marks.draw(g, BuilderLook.CHOOSE_PX, ix - 4, iy + 6, GOLD, BuilderLook.CHOOSE_OUTLINE);
  }

  /** The CurseForge logo, loaded once per Gfx; null if the texture has no size. */
  static WindowHost.Logo curseForge(Gfx g) {
    // Caches per Gfx instance; a texture without a size caches null until the Gfx changes.
    if (curseForgeFor != g) {
      Object t = g.texture(MODLOADER[0], MODLOADER[1]);
      int[] sz = g.imageSize(t);
      curseForgeLogo = sz == null ? null : new WindowHost.Logo(t, sz[0], sz[1]);
      curseForgeFor = g;
    }
    return curseForgeLogo;
  }

  // ---------- help ----------

  /** The help page in the pane's place: one line per mark. */
  static <I, R> void drawHelp(DrawList g, WindowHost<I, R> h, int px, int py) {
    text(g, "Help", px, py + 2, 1f, TITLE);
    String close = BuilderKeys.helpClose(h.capLabel(HELP));
    g.text(close, px + PANE_W - g.textWidth(close), py + 2, TEXT, true);
    // Rows are 12 pixels apart starting 16 below the top, with icons at px + 4 and text at px +
    // 22.
    int y = py + 16, row = 12, tx = px + 22;
    for (int i = 0; i < BuilderKeys.HelpMark.values().length; i++) {
      int mx = px + 4, my = y;
      switch (BuilderKeys.HelpMark.values()[i]) {
        case SELECTED:
          outline(g, mx - 1, my - 1, 12, 12, BuilderLook.item(true));
          break;
        case DONE:
          check(g, mx + 2, my + 2, BuilderLook.check());
          break;
        case STOP:
          Marks.draw(g, BuilderLook.STOP_PX, mx + 3, my + 1, BuilderLook.STOP_RED, BuilderLook.STOP_OUTLINE);
          break;
        case CHOOSE:
          Marks.draw(g, BuilderLook.CHOOSE_PX, mx + 4, my + 1, GOLD, BuilderLook.CHOOSE_OUTLINE);
          break;
        case STEP:
          hexFrame(g, mx, my, 3);
          break;
        case MACHINE:
          dashedBox(g, mx - 1, my - 1, mx + 11, my + 11, HEX);
          break;
        case MOD:
          WindowHost.Logo cf = curseForge(g);
          if (cf != null) {
            g.color(1, 1, 1, 1);
            g.enableBlend();
            g.bind(cf.texture);
            g.blit(mx - 1, my - 1, 0f, 0f, cf.w, cf.h, 12, 12, cf.w, cf.h);
          }
          break;
        case DIM:
          rect(g, mx, my, mx + 10, my + 10, UNCONFIRMED);
          outline(g, mx, my, 10, 10, SEP);
          break;
        case QUEUE:
          for (int k = 0; k < 3; k++)
            outline(g, mx - 3 + 5 * k, my + 2, 5, 6, TEXT);
          break;
      }
      // HELP_TEXT is indexed by the HelpMark ordinal, so it needs one entry per mark, in enum
      // order.
      g.text(BuilderKeys.HELP_TEXT[i], tx, y + 1, TEXT, true);
      y += row;
    }
  }

  // ---------- right pane ----------

  static <I, R> void drawPane(DrawList g, WindowHost<I, R> h, BuildTree<I, R> tree, int px, int py) {
    Node<I, R> f = tree.focus();
    int ix = px + 2, iy = py + 2;
    // Mod and item foci get a square slot; recipes get the rounded frame with their machine icon,
    // or the recipe book.
    if (f.modNode()) {
      slotFrame(g, ix - 1, iy - 1);
      modFace(g, h, f.mod, ix, iy);
    } else if (f.isItem()) {
      slotFrame(g, ix - 1, iy - 1);
      g.item(face(tree, f), ix, iy, "");
    } else {
      roundFrame(g, ix - 1, iy - 1);
      I m = machineIcon(h, f.recipe());
      if (!none(h, m))
        g.item(m, ix, iy, "");
      else
        recipeBook(g, ix, iy + 1); // no catalyst: a recipe book
    }
    // The pane's icon always gets the focus outline, whatever the tree's resting state.
    outline(g, ix - 2, iy - 2, 20, 20, BuilderLook.item(true));
    String tag = paneTag(h, tree, f);
    int tagW = g.textWidth(tag);
    g.text(tag, px + PANE_W - tagW, iy + 5, TEXT, true);
    // A stop tag gets a stop mark 8 pixels to its left, and tagW grows so the name leaves room for
    // it.
    if (STOP_TAG.equals(tag)) {
      tagW += 8;
      Marks.draw(g, BuilderLook.STOP_PX, px + PANE_W - tagW, iy + 5, BuilderLook.STOP_RED, BuilderLook.STOP_OUTLINE);
    }
    // The name area narrows with the tag: a 40-pixel tag leaves 152 - 40 - 6 = 106.
    int nameW = 152 - tagW - 6;
    TitleFit name = TitleFit.fit(f.modNode() ? h.modName(f.mod) : BuilderKeys.paneTitle(h.name(face(tree, f)), f.alternative()),
        nameW, 1f, g::textWidth);
    // Group nodes show their mod's name as the subtitle.
    String sub = f.group() ? h.modName(tree.modOf(f)) : subtitle(h, tree, f);
    if (sub == null)
      text(g, name.text, ix + 20, iy + 5, name.scale, TITLE);
    else {
      text(g, name.text, ix + 20, iy, name.scale, TITLE);
      TitleFit st = TitleFit.fit(sub, nameW, 1f, g::textWidth);
      text(g, st.text, ix + 20, iy + 10, st.scale, TEXT);
    }

    int by = py + PANE_HEAD, bh = 138;
    R r = tree.onScreen();
    RecipeView<I> v = r == null ? null : h.view(r);
    if (v != null) {
      // The recipe drawing is scaled to fit within PANE_W by 138 and centred horizontally.
      int ow = RecipeBox.outer(v.width()), oh = RecipeBox.outer(v.height());
      float s = BuilderLook.fitDrawing(ow, oh, PANE_W, bh);
      g.push();
      g.translate(px + (PANE_W - ow * s) / 2f, by, 0f);
      g.scale(s, s, 1f);
      // g.view reports whether it drew; on failure, the input grid below draws instead.
      boolean ok = g.view(v, RecipeBox.origin(0), RecipeBox.origin(0));
      g.pop();
      g.depth(false);
      if (ok)
        return;
    }

    // no recipe drawing: the inputs as a grid of slots
    java.util.List<Node<I, R>> ins = paneInputs(tree, f);
    if (ins.isEmpty()) {
      g.text(paneEmpty(h, tree, f), px + 2, by + 4, TEXT, true);
      return;
    }
    // 176 / 20 = 8 columns of 20-pixel slots.
    int cols = Math.max(1, PANE_W / 20);
    for (int i = 0; i < ins.size(); i++) {
      int gx = px + (i % cols) * 20, gy = by + (i / cols) * 20;
      // Stops at the first row that would pass the 138-pixel area: rows 0 to 6 fit (120 + 18 =
      // 138), so at most 56 slots draw.
      if (gy + 18 > by + bh)
        break;
      slotFrame(g, gx, gy);
      g.item(ins.get(i).item, gx + 1, gy + 1, count(ins.get(i).need));
    }
  }

  /** The nodes whose stacks the pane draws. */
  static <I, R> java.util.List<Node<I, R>> paneInputs(BuildTree<I, R> tree, Node<I, R> f) {
    // The first matching case decides which nodes to list; a multi-option item without a chosen
    // recipe lists nothing.
    if (f.alternative())
      return tree.children(f);
    if (f.slot())
      return tree.inputs(f);
    if (tree.chosen(f) != null)
      return tree.inputs(f);
    if (f.options.size() == 1)
      return tree.children(f);
    return Collections.emptyList();
  }

  /** The line shown when the pane has nothing to draw. */
  static <I, R> String paneEmpty(WindowHost<I, R> h, BuildTree<I, R> tree, Node<I, R> f) {
    // Loading wins over every other state, and the root's leaf case also counts host loading.
    if (f.loading())
      return h.loadingLine();
    if (f.leaf() && f == tree.root() && h.loading())
      return h.loadingLine();
    if (f.leaf())
      return "raw: gathered, not made";
    if (f.group())
      return "variants: pick one (↑)";
    if (f.modNode())
      return "this mod's recipes (↑)";
    if (tree.pending(f))
      return f.slot() ? "choose which one (↑)" : "choose a recipe (↑)";
    if (!tree.decided(f))
      return "undecided";
    // Slots marked with a check read as raw material gathered in any variant.
    if (f.slot() && tree.mark(f) == Mark.CHECK)
      return "raw: any of these, gathered";
    if (tree.neverUsed(f))
      return "never used";
    return tree.mark(f) == Mark.CROSS ? "stop at this level" : "undecided";
  }

  /** The node's state tag at the pane's top right. */
  static <I, R> String paneTag(WindowHost<I, R> h, BuildTree<I, R> tree, Node<I, R> sel) {
    // Checks mirror paneEmpty's order, with mod and alternative counts first. For example, the
    // third of five alternatives reads "recipe 3/5".
    if (sel.modNode())
      return tree.children(sel).size() + " recipes";
    if (sel.alternative()) {
      java.util.List<Node<I, R>> row = tree.children(sel.parent);
      return "recipe " + (row.indexOf(sel) + 1) + "/" + row.size();
    }
    if ((sel.leaf() && sel == tree.root() && h.loading()) || sel.loading())
      return "§7loading";
    if (sel.leaf())
      return "§araw";
    if (tree.pending(sel))
      return "§fchoose";
    if (!tree.decided(sel))
      return "§8undecided";
    // The mark is read before the never-used check, which still takes precedence over it.
    Mark m = tree.mark(sel);
    if (tree.neverUsed(sel))
      return "§cnever used";
    if (m == Mark.CROSS)
      return "§cstop at this level";
    if (m == Mark.CLEAR)
      return "§8undecided";
    int[] b = tree.badge(sel);
    // A first badge entry of 0 means no single variant is picked, giving a count such as "4
    // variants" or "any of 4".
    if (b != null && sel.group())
      return b[0] == 0 ? b[1] + " variants" : "item " + b[0] + "/" + b[1];
    if (b != null && sel.slot())
      return b[0] == 0 ? "any of " + b[1] : "item " + b[0] + "/" + b[1];
    return b != null ? "recipe " + b[0] + "/" + b[1] : "";
  }

  // ---------- bottom ----------

  /** The plan line: what to do next, green when nothing remains. */
  static <I, R> void planState(Gfx g, WindowHost<I, R> h, BuildTree<I, R> tree, int leftEdge, int rightEdge, int y) {
    // While the host loads, the plan line is left empty.
    if (h.loading())
      return;
    int n = h.remaining();
    BuildTree<I, R> t = h.markTree();
    Node<I, R> c = t != null ? t.choosing() : null;
    // With no mark tree, the hint is built as if the next step were DONE.
    String hint = BuilderKeys.nextHint(t != null ? t.next() : BuildTree.Next.DONE, n,
        c != null ? t.choiceName(c) : null, h.capLabel(UP), h.capLabel(TOGGLE));
    // Fits between the two edges; a negative span becomes 0.
    TitleFit tf = TitleFit.fit(hint, Math.max(0, rightEdge - leftEdge), 1f, g::textWidth);
    // a shrunk line stays vertically centred
    text(g, tf.text, leftEdge, y + Math.round((1f - tf.scale) * g.lineHeight() / 2f), tf.scale, n == 0 ? CHECK : -1);
  }

  /** Width of the enter keycap: its sprite while the key is default, else the drawn cap. */
  static <I, R> int enterCapW(Gfx g, WindowHost<I, R> h) {
    // Reports the sprite's width only while the key keeps its default binding.
    if (h.defaultKey(ENTER) && CAP_ENTER.width() > 0)
      return CAP_ENTER.width();
    return Math.max(KEY_H, KeyCap.width(g, h.capLabel(ENTER), KEY_H));
  }

  /** The two key rows, the legend and the arrow cluster. */
  static <I, R> void drawKeys(DrawList g, WindowHost<I, R> h, BuildTree<I, R> tree, int x, int r2, int r3, int ax, int cy) {
    // The legend ends 8 pixels left of the arrow cluster; its left edge bounds how wide the enter
    // hint may grow.
    int lx = legend(g, ax - 8, r2, r3);
    String act = tree.action();
    String a = BuilderKeys.enterHint(act);
    // The enter cap starts row one; its hint follows 3 pixels after it and is fitted to stop 6
    // pixels before the legend.
    int cx = x + cap(g, h, ENTER, CAP_ENTER, x, r2) + 3;
    TitleFit af = TitleFit.fit(a, Math.max(0, lx - 6 - cx), 1f, g::textWidth);
    text(g, af.text, cx, r2 + 3 + Math.round((1f - af.scale) * g.lineHeight() / 2f), af.scale, act != null ? TEXT : DISABLED);
    cx = x;
    // A null back hint skips the back cap, and the toggle cap moves left to x.
    String t = BuilderKeys.backHint(tree.clearLabel(), tree.focus() == tree.root());
    if (t != null) {
      cx += cap(g, h, BACK, CAP_BACK, cx, r3) + 3;
      g.text(t, cx, r3 + 3, TEXT, true);
      cx += g.textWidth(t) + 10;
    }
    int tw = cap(g, h, TOGGLE, null, cx, r3);
    // Captured for tourSpots' TOGGLE_KEY spot on later frames.
    TOGGLE_CAP[0] = cx;
    TOGGLE_CAP[1] = r3;
    TOGGLE_CAP[2] = tw;
    cx += tw + 3;
    g.text("hide", cx, r3 + 3, TEXT, true);
    cx += g.textWidth("hide") + 10;
    cx += cap(g, h, SCROLL_OUT, null, cx, r3) + 1;
    cx += cap(g, h, SCROLL_IN, null, cx, r3) + 3;
    g.text("zoom", cx, r3 + 3, TEXT, true);
    cx += g.textWidth("zoom") + 10;
    cx += cap(g, h, HELP, null, cx, r3) + 3;
    // the first helpLit letters of the help label are lit gold
    int lit = h.helpLit();
    // A negative helpLit selects the other help label and lights nothing; 0 lights nothing either.
    String word = BuilderKeys.helpLabel(lit >= 0);
    if (lit > 0) {
      // With helpLit 2 and a four-letter label, the first two letters draw gold and the last two
      // plain.
      String on = word.substring(0, Math.min(lit, word.length()));
      g.text(on, cx, r3 + 3, GOLD, true);
      cx += g.textWidth(on);
      word = word.substring(on.length());
    }
    if (!word.isEmpty())
      g.text(word, cx, r3 + 3, TEXT, true);
    // The cluster puts up above down; left, down and right sit on its second row, each kw + 1
    // apart.
    int kw = arrowCapW();
    int my = cy + KEY_H + 1;
    cap(g, h, UP, CAP_UP, ax + kw + 1, cy);
    cap(g, h, LEFT, CAP_LEFT, ax, my);
    cap(g, h, DOWN, CAP_DOWN, ax + kw + 1, my);
    cap(g, h, RIGHT, CAP_RIGHT, ax + 2 * (kw + 1), my);
    g.text(" move", ax + 3 * (kw + 1), my + 3, TEXT, true);
  }

  static int arrowCapW() {
    // Falls back to KEY_H when the up sprite has no width.
    return CAP_UP.width() > 0 ? CAP_UP.width() : KEY_H;
  }

  /** The arrow cluster's left edge, so it ends at the window's right padding. */
  static int clusterX(Gfx g) {
    // Right-aligns the cluster: for a 14-pixel cap and a 28-pixel " move", x = 428 - 6 - 28 - 45 =
    // 349.
    return WIN_W - PAD - g.textWidth(" move") - 3 * (arrowCapW() + 1);
  }

  /**
   * One keycap: its sprite while the key is default and the sprite draws, else
   * a drawn cap at least KEY_H wide. Returns the width used.
   */
  static <I, R> int cap(DrawList g, WindowHost<I, R> h, BuilderKeys.Action a, Sprite glyph, int x, int y) {
    // The sprite is used only if it has a width, the key keeps its default binding, and the draw
    // succeeds; otherwise the label is drawn as a cap.
    if (glyph != null && h.defaultKey(a) && glyph.width() > 0 && g.sprite(glyph, x, y, glyph.width(), glyph.height()))
      return glyph.width();
    String name = h.capLabel(a);
    int w = KeyCap.width(g, name, KEY_H);
    if (w >= KEY_H)
      return KeyCap.draw(g, name, x, y, KEY_H);
    // A label narrower than KEY_H is centred in a KEY_H-wide slot.
    KeyCap.draw(g, name, x + (KEY_H - w) / 2, y, KEY_H);
    return KEY_H;
  }

  /** Text scaled about its own origin. */
  static void text(Gfx g, String t, int x, int y, float scale, int color) {
    g.push();
    g.translate(x, y, 0f);
    g.scale(scale, scale, 1f);
    g.text(t, 0f, 0f, color, true);
    g.pop();
  }

  /** The item slot: dark fill, square outline. */
  static void slotFrame(Gfx g, int x, int y) {
    // The dark fill stays 1 pixel inside the outline.
    rect(g, x + 1, y + 1, x + CELL - 1, y + CELL - 1, SLOT_BG);
    outline(g, x, y, CELL, CELL, SLOT);
  }

  /** The recipe book button from the inventory texture (u=178 v=0, 20x18), drawn at 0.8. */
  static void recipeBook(Gfx g, int x, int y) {
    g.push();
    g.translate(x, y, 0f);
    g.scale(0.8f, 0.8f, 1f);
    g.color(1, 1, 1, 1);
    g.enableBlend();
    g.bind(INVENTORY);
    // Cuts a 20x18 region at (178, 0) from a 256x256 texture; with the 0.8 scale it draws 16 by
    // 14.4 pixels.
    g.blit(0, 0, 178f, 0f, 20, 18, 20, 18, 256f, 256f);
    g.pop();
  }

  /** The recipe slot: fill, an outline with rounded corners. */
  static void roundFrame(Gfx g, int x, int y) {
    rect(g, x + 1, y + 1, x + CELL - 1, y + CELL - 1, RECIPE_BG);
    rect(g, x + 2, y, x + CELL - 2, y + 1, RECIPE);
    rect(g, x + 2, y + CELL - 1, x + CELL - 2, y + CELL, RECIPE);
    rect(g, x, y + 2, x + 1, y + CELL - 2, RECIPE);
    rect(g, x + CELL - 1, y + 2, x + CELL, y + CELL - 2, RECIPE);
    // The four single pixels round the corners inward, since the edges stop 2 pixels short.
    rect(g, x + 1, y + 1, x + 2, y + 2, RECIPE); // corners
    rect(g, x + CELL - 2, y + 1, x + CELL - 1, y + 2, RECIPE);
    rect(g, x + 1, y + CELL - 2, x + 2, y + CELL - 1, RECIPE);
    rect(g, x + CELL - 2, y + CELL - 2, x + CELL - 1, y + CELL - 1, RECIPE);
  }

  /** A small plate with chamfered corners, sized for n at half scale. */
  static void hexFrame(Gfx g, int x, int y, int n) {
    String t = Integer.toString(n);
    // The width follows the half-scale number: a 6-pixel "3" gives 3 + 5 = 8.
    int w = (int) Math.ceil(g.textWidth(t) * 0.5f) + 5, h = 7;
    rect(g, x + 1, y + 1, x + w - 1, y + h - 1, 0xE0000000);
    rect(g, x + 2, y, x + w - 2, y + 1, HEX);
    rect(g, x + 2, y + h - 1, x + w - 2, y + h, HEX);
    rect(g, x + 1, y + 1, x + 2, y + 2, HEX);
    rect(g, x, y + 2, x + 1, y + h - 2, HEX);
    rect(g, x + 1, y + h - 2, x + 2, y + h - 1, HEX);
    rect(g, x + w - 2, y + 1, x + w - 1, y + 2, HEX);
    rect(g, x + w - 1, y + 2, x + w, y + h - 2, HEX);
    rect(g, x + w - 2, y + h - 2, x + w - 1, y + h - 1, HEX);
  }

  /** A one-pixel dashed box. */
  static void dashedBox(Gfx g, int x0, int y0, int x1, int y1, int c) {
    // Dashing starts at x0 and y0 on each side, so corners always begin with a dash.
    hline(g, x0, x1, y0, c, 1, true);
    hline(g, x0, x1, y1, c, 1, true);
    vline(g, x0, y0, y1, c, 1, true);
    vline(g, x1, y0, y1, c, 1, true);
  }

  /**
   * The two legend lines, right-aligned at right: check and stop marks on the
   * first, the choose mark on the second. Returns the first line's left edge.
   */
  static int legend(Gfx g, int right, int r2, int r3) {
    String[] w = BuilderKeys.LEGEND;
    // Row one is the check mark slot (8), the first word, a gap of 8, the stop mark slot (MI / 2 +
    // 2 = 8), and the second word.
    int row1 = 8 + g.textWidth(w[0]) + 8 + MI / 2 + 2 + g.textWidth(w[1]);
    int row2 = 8 + g.textWidth(w[2]);
    int x = right - row1, x3 = right - row2;
    check(g, x, r2 + 4, CHECK);
    int cx = x + 8;
    g.text(w[0], cx, r2 + 3, TEXT, true);
    cx += g.textWidth(w[0]) + 8;
    Marks.draw(g, BuilderLook.STOP_PX, cx, r2 + 4, BuilderLook.STOP_RED, BuilderLook.STOP_OUTLINE);
    g.text(w[1], cx + MI / 2 + 2, r2 + 3, TEXT, true);
    Marks.draw(g, BuilderLook.CHOOSE_PX, x3 + 2, r3 + 4, GOLD, BuilderLook.CHOOSE_OUTLINE);
    g.text(w[2], x3 + 8, r3 + 3, TEXT, true);
    return x;
  }

  /** The check mark, 6 wide and 6 high. */
  public static void check(Gfx g, int x, int y, int c) {
    // Six 1-pixel columns, each 2 pixels tall, rising from the left dip to the top right.
    rect(g, x, y + 3, x + 1, y + 5, c);
    rect(g, x + 1, y + 4, x + 2, y + 6, c);
    rect(g, x + 2, y + 3, x + 3, y + 5, c);
    rect(g, x + 3, y + 2, x + 4, y + 4, c);
    rect(g, x + 4, y + 1, x + 5, y + 3, c);
    rect(g, x + 5, y, x + 6, y + 2, c);
  }

  /** Half-scale text drawn above the items. */
  static void small(Gfx g, String t, int x, int y, int color) {
    g.push();
    // Lifts the text to z 300 so it draws over item models; it is drawn at half scale.
    g.translate(x, y, 300f);
    g.scale(0.5f, 0.5f, 1f);
    g.text(t, 0f, 0f, color, true);
    g.pop();
  }

  /** A stack count: empty up to one, then k and M above 9999. */
  static String count(long n) {
    // Truncates: 25000 becomes "25k" and 2500000 becomes "2M"; counts of 1 or less show nothing.
    if (n <= 1)
      return "";
    if (n < 10000)
      return Long.toString(n);
    if (n < 1000000)
      return n / 1000 + "k";
    return n / 1000000 + "M";
  }

  /** A one-pixel rectangle outline. */
  static void outline(Gfx g, int x, int y, int w, int h, int c) {
    // The four 1-pixel edges overlap at the corners.
    rect(g, x, y, x + w, y + 1, c);
    rect(g, x, y + h - 1, x + w, y + h, c);
    rect(g, x, y, x + 1, y + h, c);
    rect(g, x + w - 1, y, x + w, y + h, c);
  }

  /** A horizontal line of thickness t; dashed 2 on, 2 off. */
  static void hline(Gfx g, int x1, int x2, int y, int c, int t, boolean dashed) {
    if (!dashed) {
      // The solid line runs to x2 + t so it also covers the end column.
      rect(g, x1, y, x2 + t, y + t, c);
      return;
    }
    // 2-pixel dashes every 4 pixels; the last dash is cut at x2 + t.
    for (int x = x1; x <= x2; x += 4)
      rect(g, x, y, Math.min(x + 2, x2 + t), y + t, c);
  }

  /** A vertical line of thickness t; dashed 2 on, 2 off. */
  static void vline(Gfx g, int x, int y1, int y2, int c, int t, boolean dashed) {
    // Ordering the ends lets callers pass y1 and y2 either way round.
    int a = Math.min(y1, y2), b = Math.max(y1, y2);
    if (!dashed) {
      rect(g, x, a, x + t, b, c);
      return;
    }
    for (int y = a; y < b; y += 4)
      rect(g, x, y, x + t, Math.min(y + 2, b), c);
  }

  /** An item stack drawn at the given scale. */
  static void smallStack(Gfx g, Object stack, int x, int y, float scale) {
    g.push();
    g.translate(x, y, 0f);
    g.scale(scale, scale, 1f);
    // Drawn with an empty label, so no count appears on the stack.
    g.item(stack, 0, 0, "");
    g.pop();
  }
}
