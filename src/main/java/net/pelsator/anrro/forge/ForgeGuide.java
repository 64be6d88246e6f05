/*
 * Connects the shared guided-crafting loop to the Forge client and draws its cards. READ answers
 * the loop's questions about the player's stacks, the open screen and the block looked at, and
 * HOST forwards the loop's plan, cycle, queue and done-step calls to ForgeBuilder.REAL and
 * ForgeState; both are wrapped in REAL. The event handlers tick the loop, draw the guide card on
 * the HUD or behind container screens, draw the queue card over the recipe viewer and route clicks
 * on its rows. During a TAKE step, takeMarks finds once per step and screen which slots to outline
 * and label, and pickRequired and tooltip reuse those marks for Ctrl+click picking. The last
 * right-clicked block is held in clicked until openedMachine reads and resets it.
 */
package net.pelsator.anrro.forge;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.PanelDraw;
import net.pelsator.anrro.drill.PinRule;
import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.drill.ScreenRule;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.ViewKeys;
import net.pelsator.anrro.forge.viewer.RecipeViewer;
import net.pelsator.anrro.forge.viewer.Viewers;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.guided.CardDraw;
import net.pelsator.anrro.guided.CardHost;
import net.pelsator.anrro.guided.Dock;
import net.pelsator.anrro.guided.DoneSteps;
import net.pelsator.anrro.guided.GuideCard;
import net.pelsator.anrro.guided.GuideHost;
import net.pelsator.anrro.guided.GuideRead;
import net.pelsator.anrro.guided.GuideTick;
import net.pelsator.anrro.guided.GuidedPlan;
import net.pelsator.anrro.guided.Held;
import net.pelsator.anrro.guided.PickRequired;
import net.pelsator.anrro.guided.StackCount;
import net.pelsator.anrro.guided.StepEngine;
import net.pelsator.anrro.guided.TakeMarks;
import net.pelsator.anrro.guided.TakeSplit;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The Guide loop for Forge: its {@link GuideRead} and {@link GuideHost} impls, the object graph,
 *  the guide {@link #click(ScreenEvent.MouseButtonPressed.Pre)} / {@link #draw} entry points,
 *  take-step marks and pick-required. */
public final class ForgeGuide {

  private ForgeGuide() {
  }

  /**
   * Shared by stock, READ, takeMarks and withMachine, so every count here goes through the same
   * index and the same pin rules.
   */
  static final StackCount<ItemStack> COUNT = new StackCount<>(ForgeRecipes.INDEX);
  /**
   * Built once, so gatherIcon and chestIcon return the same stack objects on every call.
   */
  private static final ItemStack GATHER = new ItemStack(Items.f_42385_);
  private static final ItemStack CHEST = new ItemStack(Items.f_42009_);
  /**
   * The last right-clicked block as an item, or the empty stack; openedMachine reads and resets
   * it.
   */
  private static ItemStack clicked = ItemStack.f_41583_;

  static void rightClick(PlayerInteractEvent.RightClickBlock e) {
    // Only events whose level passes m_5776_ go on to replace clicked; the others leave it
    // unchanged.
    if (!e.getLevel().m_5776_()) {
      return;
    }
    clicked = new ItemStack(e.getLevel().m_8055_(e.getPos()).m_60734_());
  }

  private static Minecraft mc() {
    return Minecraft.m_91087_();
  }

  /**
   * Recomputed from the current queue on each call, so a queue change shows in the next count.
   */
  private static List<PinRule.Pin> pins() {
    return COUNT.pins(ForgeState.queue());
  }

  /** The stacks in inventory, armor, offhand and, if asked, on the cursor. */
  private static List<ItemStack> held(boolean cursor) {
    Inventory inv = mc().f_91074_.m_150109_();
    // carried stays null when the cursor is not asked for or f_36096_ is null, and Held.stacks
    // receives that null.
    ItemStack carried = cursor && mc().f_91074_.f_36096_ != null
        ? mc().f_91074_.f_36096_.m_142621_() : null;
    return Held.stacks(inv.f_35974_, inv.f_35975_, inv.f_35976_, carried);
  }

  /** How many of the item the player holds, cursor included; 0 without a player. */
  static long stock(ItemStack item, Object key, String recipe) {
    if (mc().f_91074_ == null) {
      return 0;
    }
    // Counts with the cursor stack and the pins of the current queue, for this item, key and
    // recipe.
    return COUNT.stock(held(true), item, key, recipe, pins());
  }

  /**
   * True for container screens other than the player's own inventory and the creative inventory; a
   * null screen gives false, since instanceof fails on null.
   */
  private static boolean ofABlock(Screen s) {
    return s instanceof AbstractContainerScreen<?> && !(s instanceof InventoryScreen)
        && !(s instanceof CreativeModeInventoryScreen);
  }

  /**
   * Null for any screen that is not a container screen, a null screen included.
   */
  private static AbstractContainerMenu menu(Screen s) {
    return s instanceof AbstractContainerScreen<?> c ? c.m_6262_() : null;
  }

  /**
   * The loop's view of the game; each call reads the live client state, nothing is cached here.
   */
  private static final GuideRead READ = new GuideRead() {
    @Override public boolean player() {
      return mc().f_91074_ != null;
    }

    @Override public Map<Object, Long> held(boolean cursor) {
      return COUNT.count(ForgeGuide.held(cursor), pins());
    }

    @Override public boolean screenOpen() {
      return mc().f_91080_ != null;
    }

    @Override public boolean screenOfABlock() {
      return ofABlock(mc().f_91080_);
    }

    @Override public Set<String> openedMachine() {
      Screen s = mc().f_91080_;
      Set<String> m = ofABlock(s)
          ? ForgeRecipes.INDEX.machine(menu(s), clicked) : new HashSet<>();
      // Reset whether or not a block screen was open, so one right-click is matched against at
      // most one read.
      clicked = ItemStack.f_41583_;
      return m;
    }

    @Override public boolean cardOver() {
      return ForgeGoggle.QUEUE.cardOver(mc().f_91080_);
    }

    @Override public Map<Object, Long> withMachine(Map<Object, Long> inv) {
      // Works on a copy, so the caller's map is left unchanged.
      Map<Object, Long> out = new HashMap<>(inv);
      AbstractContainerMenu c = menu(mc().f_91080_);
      if (c == null) {
        return out;
      }
      for (Slot s : c.f_38839_) {
        ItemStack st = s.m_7993_();
        // Adds only non-empty stacks from slots outside the player's inventory whose m_5857_
        // accepts their own stack.
        if (s.f_40218_ != mc().f_91074_.m_150109_() && !st.m_41619_() && s.m_5857_(st)) {
          COUNT.add(out, st, pins());
        }
      }
      return out;
    }

    @Override public Map<Object, Long> container() {
      Map<Object, Long> out = new HashMap<>();
      Screen sc = mc().f_91080_;
      AbstractContainerMenu c = menu(sc);
      // The player's inventory screen has no container contents of its own, so it yields an empty
      // map.
      if (c == null || sc instanceof InventoryScreen) {
        return out;
      }
      for (Slot s : c.f_38839_) {
        // Unlike withMachine, every slot outside the player's inventory is passed to COUNT.add,
        // empty ones included, with no m_5857_ check.
        if (s.f_40218_ != mc().f_91074_.m_150109_()) {
          COUNT.add(out, s.m_7993_(), pins());
        }
      }
      return out;
    }

    @Override public Set<String> lookedAt() {
      HitResult r = mc().f_91077_;
      // Only a block hit with a loaded level counts; any other hit, or none, gives the empty set.
      if (r instanceof BlockHitResult b && r.m_6662_() == HitResult.Type.BLOCK
          && mc().f_91073_ != null) {
        BlockState st = mc().f_91073_.m_8055_(b.m_82425_());
        return ForgeRecipes.INDEX.catalystOf(new ItemStack(st.m_60734_()));
      }
      return Collections.emptySet();
    }

    @Override public long millis() {
      return Util.m_137550_();
    }
  };

  /**
   * Forwards the loop's requests to ForgeBuilder.REAL, its cycle and ForgeState.
   */
  private static final GuideHost<ItemStack, ForgeRecipe> HOST = new GuideHost<>() {
    @Override public boolean planned() {
      // Needs both the recipeBuilder setting and a built tree; either one missing means no plan.
      return Settings.recipeBuilder && ForgeBuilder.REAL.tree() != null;
    }

    @Override public GuidedPlan<ItemStack, ForgeRecipe> plan() {
      return ForgeBuilder.REAL.guidedPlan();
    }

    @Override public boolean shown() {
      return ForgeBuilder.REAL.guidedShown();
    }

    @Override public void screenOpened() {
      ForgeBuilder.REAL.cycle().screenOpened();
    }

    @Override public void screenClosed() {
      ForgeBuilder.REAL.cycle().screenClosed();
    }

    @Override public void somethingHere() {
      ForgeBuilder.REAL.cycle().somethingHere();
    }

    @Override public void inventoryChanged() {
      ForgeBuilder.REAL.cycle().inventoryChanged();
    }

    @Override public void clear() {
      ForgeState.clear();
      ForgeBuilder.REAL.clear();
    }

    @Override public void hide() {
      ForgeBuilder.REAL.cycle().off();
    }

    // Deliberately empty, so tutorial events are dropped.
    @Override public void tutorial(Guide.Event e) {
    } // no tutorial on Forge

    @Override public DoneSteps doneSteps() {
      return ForgeState.doneSteps();
    }

    @Override public void doneChanged() {
      ForgeState.doneChanged();
    }

    @Override public ItemQueue<ItemStack> queue() {
      return ForgeState.queue();
    }

    @Override public void queueChanged() {
      ForgeState.queueChanged();
    }

    @Override public long cookMillis(ForgeRecipe r) {
      // r.recipe is resolved through the active viewer to reach the recipe behind it.
      Object o = r == null ? null : Viewers.active().backing(r.recipe);
      // m_43753_() is scaled by 50 to millis, so 200 becomes 10000; a null recipe or a non-cooking
      // one gives -1.
      return o instanceof AbstractCookingRecipe c ? c.m_43753_() * 50L : -1;
    }

    @Override public void takeMarks(StepEngine.Step<ItemStack, ForgeRecipe> take) {
      ForgeGuide.takeMarks(take);
    }

    @Override public void failed(Throwable t) {
      // Logged as a warning, so the failure does not propagate into the caller.
      AnrRoForge.LOG.warn("[anrro] guided crafting failed", t);
    }
  };

  /** The shared loop. {@link #TICK} is what every read goes through; it starts as
   *  {@link #REAL}. */
  static final GuideTick<ItemStack, ForgeRecipe> REAL = new GuideTick<>(READ, HOST);
  /**
   * Not final, so it can be pointed at another GuideTick while REAL stays the one built here.
   */
  static GuideTick<ItemStack, ForgeRecipe> TICK = REAL;

  // ---- take-step marks: where on the open menu the step wants items, found once per step and
  // screen.
  private static TakeMarks take = TakeMarks.NONE;
  /** The step and screen the marks were found for. */
  private static Object takeFor, takeOn;

  /**
   * Records the step and screen before any early return, so a screen without a menu keeps NONE
   * until the step or screen changes instead of being retried each frame.
   */
  private static void takeMarks(StepEngine.Step<ItemStack, ForgeRecipe> s) {
    Screen sc = mc().f_91080_;
    AbstractContainerMenu c = menu(sc);
    takeFor = s;
    takeOn = sc;
    // Without a menu or an engine there is no plan to mark against.
    if (c == null || TICK.engine() == null) {
      take = TakeMarks.NONE;
      return;
    }
    List<Slot> slots = c.f_38839_;
    // Parallel arrays indexed by menu slot position: slot coordinates, stack count and item keys.
    int[] x = new int[slots.size()], y = new int[slots.size()];
    long[] counts = new long[slots.size()];
    List<List<Object>> keys = new ArrayList<>();
    for (int i = 0; i < slots.size(); i++) {
      Slot sl = slots.get(i);
      x[i] = sl.f_40220_;
      y[i] = sl.f_40221_;
      counts[i] = sl.m_7993_().m_41613_();
      // Slots of the player's own inventory and empty slots get null keys, so TakeMarks.of has no
      // item keys for them.
      boolean own = sl.f_40218_ == mc().f_91074_.m_150109_() || sl.m_7993_().m_41619_();
      keys.add(own ? null : COUNT.keys(sl.m_7993_(), pins()));
    }
    // The font width function lets TakeMarks measure label text.
    take = TakeMarks.of(x, y, keys, counts, s.lines, TICK.engine().plan().accepts,
        TICK.engine().plan().kinds, mc().f_91062_::m_92895_);
  }

  static void drawMarks(ContainerScreenEvent.Render.Foreground e) {
    StepEngine.Step<ItemStack, ForgeRecipe> s = TICK.step();
    // Marks are drawn only in a TAKE step with the guide shown, and never over the practice chest.
    if (s == null || s.kind != StepEngine.Kind.TAKE || !ForgeBuilder.S.guidedShown()
        || e.getContainerScreen() instanceof ForgePracticeChest) {
      return;
    }
    // Identity comparison: the marks are rebuilt only when the step object or the screen object
    // changes, not on every frame.
    if (takeFor != s || takeOn != e.getContainerScreen()) {
      takeMarks(s);
    }
    ForgeGfx g = ForgeGfx.INSTANCE.on(e.getGuiGraphics());
    g.push();
    g.translate(0, 0, 300); // above the slot items
    for (TakeSplit.Frame fr : take.frames) {
      // Gold frames use 0xFFFFD700, the others a darker 0xFF6E5A24.
      CardDraw.outline(g, fr.x, fr.y, fr.w, fr.h, fr.gold ? 0xFFFFD700 : 0xFF6E5A24);
    }
    CardDraw.takeLabels(g, take.labels);
    g.pop();
  }

  /** Pick required: Ctrl+click takes the marked amount as a series of {@code PICKUP} clicks. */
  static final KeyMapping PICK = new KeyMapping("key.anrro.pick", KeyConflictContext.GUI,
      KeyModifier.CONTROL, InputConstants.Type.MOUSE, 0, "key.categories.anrro");

  /** The marked amount in the slot under the cursor, with that slot stored in
   *  {@code under[0]}, or 0. */
  private static long marked(Screen sc, Slot[] under) {
    // Returns 0 unless the marks were built for this exact step and screen, so marks from an
    // earlier step or screen never drive a pick.
    if (!(sc instanceof AbstractContainerScreen<?> cs)) {
      return 0;
    }
    StepEngine.Step<ItemStack, ForgeRecipe> s = TICK.step();
    if (s == null || s.kind != StepEngine.Kind.TAKE || !ForgeBuilder.S.guidedShown()) {
      return 0;
    }
    if (takeFor != s || takeOn != sc) {
      return 0;
    }
    Slot sl = cs.getSlotUnderMouse();
    if (sl == null || sl.m_7993_().m_41619_()) {
      return 0;
    }
    // Set as soon as a non-empty slot is under the cursor, even if the marked amount turns out to
    // be 0; callers use it only when the result is positive.
    under[0] = sl;
    return take.take(sl.f_40219_);
  }

  /**
   * One-element out array written by marked and read right after by pickRequired and tooltip.
   */
  private static final Slot[] UNDER = new Slot[1];

  /**
   * Each check returns before anything is sent, so a failed check leaves the game's own click to
   * run.
   */
  static void pickRequired(ScreenEvent.MouseButtonPressed.Pre e) {
    // No picking in the sandbox.
    if (e.getScreen() instanceof ForgePracticeChest) {
      return;
    }
    if (mc().f_91073_ == null || mc().f_91072_ == null
        || !PICK.isActiveAndMatches(InputConstants.Type.MOUSE.m_84895_(e.getButton()))) {
      return;
    }
    long n = marked(e.getScreen(), UNDER);
    if (n <= 0) {
      return;
    }
    // marked returns a positive amount only for an AbstractContainerScreen, so this cast holds.
    AbstractContainerMenu m = ((AbstractContainerScreen<?>) e.getScreen()).m_6262_();
    if (!m.m_142621_().m_41619_()) {
      return; // only with an empty cursor
    }
    Slot from = UNDER[0];
    // The destination is chosen before any click, so a full inventory sends nothing.
    int to = room(m, from.m_7993_(), n);
    if (to < 0) {
      return; // no room: nothing moves
    }
    // PickRequired.clicks turns the source slot, its count, the amount and the destination into
    // PICKUP clicks, each sent with the menu's f_38840_.
    for (PickRequired.Click c : PickRequired.clicks(from.f_40219_, from.m_7993_()
        .m_41613_(), n, to)) {
      mc().f_91072_.m_171799_(m.f_38840_, c.slot, c.button, ClickType.PICKUP,
          mc().f_91074_);
    }
    e.setCanceled(true); // the game's own click would take the whole stack instead
  }

  /** The menu slot of the player's inventory the amount can land in: the first stack with room
   *  for it, else the first empty slot, or {@code -1}. */
  private static int room(AbstractContainerMenu m, ItemStack item, long n) {
    // Example with n = 5: a matching stack of 60 in a slot whose m_5866_ gives 64 is skipped,
    // since 65 exceeds 64, and the first empty slot seen is returned if no stack fits.
    int empty = -1;
    for (Slot s : m.f_38839_) {
      // Only slots of the player's inventory that accept the item are candidates.
      if (s.f_40218_ != mc().f_91074_.m_150109_() || !s.m_5857_(item)) {
        continue;
      }
      ItemStack h = s.m_7993_();
      if (h.m_41619_()) {
        if (empty < 0) {
          empty = s.f_40219_;
        }
      } else if (ItemStack.m_150942_(h, item) && h.m_41613_() + n <= s.m_5866_(h)) {
        return s.f_40219_;
      }
    }
    return empty;
  }

  // The hint line is rebuilt only when the amount or the key text changes.
  private static long pickN = -1;
  private static String pickKey, pickLine;

  static void tooltip(ItemTooltipEvent e) {
    long n = marked(mc().f_91080_, UNDER);
    // Identity check: the hint is added only to the tooltip of the very stack in the marked slot
    // under the cursor.
    if (n <= 0 || UNDER[0].m_7993_() != e.getItemStack()) {
      return;
    }
    // The default binding reads as "Ctrl + Click", any other binding by its own name.
    String key = PICK.getKey().m_84868_() == InputConstants.Type.MOUSE
        && PICK.getKey().m_84873_() == 0
        && PICK.getKeyModifier() == KeyModifier.CONTROL
        ? (Minecraft.f_91002_ ? "Cmd" : "Ctrl") + " + Click" : PICK.m_90863_().getString();
    // Rebuilt when the amount or the key text differs from the cached pair.
    if (n != pickN || !key.equals(pickKey)) {
      pickN = n;
      pickKey = key;
      pickLine = PickRequired.hint(key, n);
    }
    e.getToolTip().add(Component.m_237113_(pickLine)
        .m_130940_(ChatFormatting.GOLD));
  }

  /** How the card reads and draws Forge items and recipes. */
  private static final CardHost<ItemStack, ForgeRecipe> CARD_HOST = new CardHost<>() {
    @Override public String name(ItemStack item) {
      return item.m_41786_().getString();
    }

    @Override public RecipeView<ItemStack> view(ForgeRecipe r) {
      return ForgeRecipes.INDEX.view(r);
    }

    @Override public Object fuel(ForgeRecipe r) {
      return ForgeRecipes.INDEX.fuelIcon(r);
    }

    @Override public boolean fuelIcon(Object fuel) {
      return fuel instanceof RecipeViewer.Icon;
    }

    // fuel is cast to RecipeViewer.Icon, the type fuelIcon tests for; nothing is drawn when no
    // graphics are set.
    @Override public void drawFuel(Object fuel, int x, int y) {
      GuiGraphics g = ForgeGfx.INSTANCE.graphics();
      if (g != null) {
        ((RecipeViewer.Icon) fuel).draw(g, x, y);
      }
    }

    @Override public ItemStack displayable(ItemStack item) {
      return item;
    }

    @Override public boolean isEmpty(ItemStack item) {
      return item.m_41619_();
    }

    @Override public Dock dock() {
      return ForgeBuilder.DOCK;
    }

    @Override public float dockProgress() {
      // The dock state is set from the current flags at each call, then read at the same instant.
      long now = Util.m_137550_();
      ForgeBuilder.DOCK.set(ForgeBuilder.S.active() && ForgeBuilder.S.guidedShown(), now);
      return ForgeBuilder.DOCK.progress(now);
    }

    @Override public ItemStack gatherIcon() {
      return GATHER;
    }

    @Override public ItemStack chestIcon() {
      return CHEST;
    }
  };

  /**
   * CARD is the guide card drawn by draw; LIST holds the queue list drawn by renderOverJei and
   * used by click to map a pointer to a row.
   */
  static final GuideCard<ItemStack, ForgeRecipe> CARD = new GuideCard<>();
  static final GuideCard<ItemStack, ForgeRecipe> LIST = new GuideCard<>();
  /**
   * Null until the first tick in a world; draw skips while it is null, and renderOverJei likewise
   * waits for toggleKey.
   */
  private static List<String> hint;
  private static String toggleKey;

  // ---- tick + draw ----

  static void tick() {
    // Without a level neither the queue nor the loop is ticked and the hint lines stay as they
    // were.
    if (mc().f_91073_ == null) {
      return;
    }
    ForgeGoggle.QUEUE.tick();
    TICK.tick();
    // The key hint lines, kept while unchanged.
    String left = ForgeKeys.capLabel(BuilderKeys.Action.LEFT);
    String right = ForgeKeys.capLabel(BuilderKeys.Action.RIGHT);
    List<String> h = ViewKeys.guideHintLines(left, right,
        ForgeKeys.capLabel(BuilderKeys.Action.TOGGLE), "\u21E7",
        ForgeKeys.KEYS[BuilderKeys.Action.VIEW.ordinal()].getKey()
            .m_84875_().getString(),
        ForgeBuilder.S.cycle().builder());
    // An equal list keeps the old object, so the held reference only changes when the text does.
    if (!h.equals(hint)) {
      hint = h;
    }
    toggleKey = ForgeKeys.KEYS[BuilderKeys.Action.TOGGLE.ordinal()].m_90863_().getString();
  }

  /** Draws the guide card; {@code container} when it is drawn over a container screen. */
  static void draw(GuiGraphics g, boolean container) {
    // Skips until the guide is shown and tick has built the hint lines.
    if (!ForgeBuilder.S.guidedShown() || hint == null) {
      return;
    }
    ForgeGfx g2 = ForgeGfx.INSTANCE.on(g);
    // The panel box is set from the window size, with container telling it which placement to use.
    PanelDraw.box(mc().m_91268_().m_85445_(), mc().m_91268_().m_85446_(),
        container);
    try {
      // While loading, only the target is shown.
      if (ForgeBuilder.S.loading()) {
        ItemStack t = ForgeState.targetItem();
        CardDraw.drawLoading(g2, t.m_41619_() ? null : t, Settings.scale, hint);
        return;
      }
      CardDraw.draw(g2, CARD_HOST, TICK, CARD,
          ForgeBuilder.S.active() && ForgeBuilder.S.guidedShown(), hint, toggleKey);
    } catch (Throwable t) {
      AnrRoForge.LOG.warn("[anrro] guide card draw failed", t);
    }
  }

  /**
   * With a screen open, drawing is left to renderBackground, so the card is not drawn twice.
   */
  static void renderHud(GuiGraphics g) {
    if (mc().f_91080_ == null) {
      draw(g, false);
    }
  }

  /**
   * Draws the guide card behind a container screen unless the queue card is over it or it is the
   * practice chest.
   */
  static void renderBackground(ContainerScreenEvent.Render.Background e) {
    AbstractContainerScreen<?> s = e.getContainerScreen();
    if (mc().f_91073_ == null || ForgeGoggle.QUEUE.cardOver(s)) {
      return;
    }
    if (s instanceof ForgePracticeChest) {
      return; // no card in the sandbox
    }
    AbstractContainerMenu c = s.m_6262_();
    boolean own = s instanceof InventoryScreen || s instanceof CreativeModeInventoryScreen;
    boolean craftingSlot = false;
    for (Slot sl : c.f_38839_) {
      // True when any slot in the menu is a ResultSlot.
      craftingSlot |= sl instanceof ResultSlot;
    }
    boolean transfer = !ForgeRecipes.INDEX.transferInto(c).isEmpty();
    // The crafting-slot and transfer flags count only for screens that are not the player's own
    // inventory.
    ScreenRule.Look look = ScreenRule.overlay(true, own, !own && craftingSlot, !own && transfer,
        TICK.storageStepShown());
    if (look != ScreenRule.Look.NONE) {
      draw(e.getGuiGraphics(), true);
    }
  }

  /** Draws the queue card on top of the recipe viewer's overlay, at z 400. */
  static void renderOverJei(ScreenEvent.Render.Post e) {
    // Draws only when the queue card is over this screen, inside a pushed pose moved to z 400.
    if (mc().f_91073_ == null || !ForgeGoggle.QUEUE.cardOver(e.getScreen())) {
      return;
    }
    GuiGraphics g = e.getGuiGraphics();
    if (!ForgeBuilder.S.guidedShown() || toggleKey == null) {
      return;
    }
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(0, 0, 400);
    try {
      PanelDraw.boxOverJei(mc().m_91268_().m_85445_(),
          mc().m_91268_().m_85446_());
      ForgeGfx g2 = ForgeGfx.INSTANCE.on(g);
      CardDraw.drawList(g2, CARD_HOST, LIST, TICK.queue(),
          ForgeGoggle.QUEUE, toggleKey, e.getMouseX(), e.getMouseY());
    } catch (Throwable t) {
      AnrRoForge.LOG.warn("[anrro] queue card draw failed", t);
    }
    // The pop runs after the try block, so the pose stack stays balanced even when drawing fails.
    g.m_280168_().m_85849_();
  }

  /** A left click on a queue row shows its recipes, a right click strikes the row. */
  static void click(ScreenEvent.MouseButtonPressed.Pre e) {
    int b = e.getButton();
    // Only the first two buttons, over the queue card, with the guide shown.
    if (mc().f_91073_ == null || (b != 0 && b != 1)
        || !ForgeGoggle.QUEUE.cardOver(e.getScreen()) || !ForgeBuilder.S.guidedShown()) {
      return;
    }
    int i = CardDraw.listRowAt(LIST, e.getMouseX(), e.getMouseY());
    List<ItemQueue.Entry<ItemStack>> es = TICK.queue().entries();
    // A hit outside the current entries does nothing, since the drawn rows can run ahead of the
    // queue.
    if (i < 0 || i >= es.size()) {
      return;
    }
    // Recorded for both buttons before the button is told apart.
    CardDraw.listClicked(i, Util.m_137550_());
    if (b == 1) {
      Object key = LIST.listKeyAt(i);
      if (key != null) {
        ForgeGoggle.QUEUE.strike(key);
        e.setCanceled(true);
      }
      return;
    }
    // The click is cancelled only when recipes were actually shown.
    if (ForgeRecipes.showRecipes(es.get(i).item)) {
      e.setCanceled(true);
    }
  }
}
