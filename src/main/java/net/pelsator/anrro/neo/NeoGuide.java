/*
 * Connects NeoForge client events and the Minecraft client to the shared guided-crafting engine
 * and draws its guide card, slot marks and queue list. READ reports game state to the GuideTick in
 * REAL and TICK: counted inventory, the open screen, the machine just opened, the block in view
 * and the time. HOST passes the engine's callbacks on to NeoBuilder.REAL and NeoState. During a
 * TAKE step, takeMarks records which container slots to take from, keyed on the current step and
 * screen. drawMarks, marked, pickRequired and tooltip all read that one cache. tick must run
 * before the card draws, because it fills in the hint lines and toggle label that draw and
 * renderOverJei need.
 */
package net.pelsator.anrro.neo;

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
import net.pelsator.anrro.neo.viewer.RecipeViewer;
import net.pelsator.anrro.neo.viewer.Viewers;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class NeoGuide {
    private NeoGuide() {
    }

    /**
     * Turns stacks into count keys through the recipe index; every count here passes pins() so
     * that pinned queue entries shape the keys.
     */
    static final StackCount<ItemStack> COUNT = new StackCount<>(NeoRecipes.INDEX);

    /**
     * Shared icon stacks, built once and handed out by the card host for the gather and chest
     * icons.
     */
    private static final class Stacks {
        static final ItemStack GATHER = new ItemStack(Items.IRON_PICKAXE);
        static final ItemStack CHEST = new ItemStack(Items.CHEST);
    }

    // Block last right-clicked; consumed when the screen it opened is identified as a machine.
    private static ItemStack clicked = ItemStack.EMPTY;

    /**
     * Runs only on the client side and remembers the clicked block as an item stack, so that
     * openedMachine can name the machine whose screen opens next.
     */
    static void rightClick(PlayerInteractEvent.RightClickBlock e) {
        if (!e.getLevel().isClientSide()) return;
        clicked = new ItemStack(e.getLevel().getBlockState(e.getPos()).getBlock());
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static List<PinRule.Pin> pins() {
        return COUNT.pins(NeoState.queue());
    }

    /**
     * Gathers main inventory, armour from feet to head, offhand and, when cursor is true and a
     * menu exists, the carried stack; carried is null otherwise. Held.stacks merges them into one
     * list.
     */
    private static List<ItemStack> held(boolean cursor) {
        Inventory inv = mc().player.getInventory();
        ItemStack carried = cursor && mc().player.containerMenu != null ? mc().player.containerMenu.getCarried() : null;
        LocalPlayer p = mc().player;
        List<ItemStack> armour = List.of(
            p.getItemBySlot(EquipmentSlot.FEET), p.getItemBySlot(EquipmentSlot.LEGS),
            p.getItemBySlot(EquipmentSlot.CHEST), p.getItemBySlot(EquipmentSlot.HEAD));
        return Held.stacks(inv.getNonEquipmentItems(), armour, List.of(p.getItemBySlot(EquipmentSlot.OFFHAND)), carried);
    }

    /**
     * Returns 0 with no player loaded; otherwise counts the held stacks, cursor included, against
     * the given item, key and recipe.
     */
    static long stock(ItemStack item, Object key, String recipe) {
        if (mc().player == null) return 0L;
        return COUNT.stock(held(true), item, key, recipe, pins());
    }

    /**
     * True for container screens of a block or entity; the player's own survival and creative
     * inventories are excluded.
     */
    private static boolean ofABlock(Screen s) {
        return s instanceof AbstractContainerScreen
            && !(s instanceof InventoryScreen)
            && !(s instanceof CreativeModeInventoryScreen);
    }

    private static AbstractContainerMenu menu(Screen s) {
        return s instanceof AbstractContainerScreen<?> c ? c.getMenu() : null;
    }

    /**
     * Read-only view of the client that the guide engine polls; each method reads live state at
     * the moment of the call.
     */
    private static final GuideRead READ = new GuideRead() {
        @Override
        public boolean player() {
            return mc().player != null;
        }

        @Override
        public Map<Object, Long> held(boolean cursor) {
            return COUNT.count(NeoGuide.held(cursor), pins());
        }

        @Override
        public boolean screenOpen() {
            return mc().gui.screen() != null;
        }

        @Override
        public boolean screenOfABlock() {
            return ofABlock(mc().gui.screen());
        }

        @Override
        public Set<String> openedMachine() {
            Screen s = mc().gui.screen();
            // Only a block's screen is matched against the machine index, using the last clicked
            // block as a hint.
            Set<String> m = ofABlock(s) ? NeoRecipes.INDEX.machine(menu(s), clicked) : new HashSet<>();
            // The click is consumed on every call, even when no machine matched, so a stale click
            // cannot label a later screen.
            clicked = ItemStack.EMPTY;
            return m;
        }

        @Override
        public boolean cardOver() {
            return NeoGoggle.QUEUE.cardOver(mc().gui.screen());
        }

        // Copies the inventory counts and adds the container's own slots. Slots whose mayPlace
        // rejects their stack are skipped, so a result slot's output is not counted as owned.
        @Override
        public Map<Object, Long> withMachine(Map<Object, Long> inv) {
            Map<Object, Long> out = new HashMap<>(inv);
            AbstractContainerMenu c = menu(mc().gui.screen());
            if (c == null) return out;
            for (Slot s : c.slots) {
                ItemStack st = s.getItem();
                // Player-inventory slots are already in inv; counting them again would double
                // them.
                if (s.container != mc().player.getInventory() && !st.isEmpty() && s.mayPlace(st))
                    COUNT.add(out, st, pins());
            }
            return out;
        }

        @Override
        public Map<Object, Long> container() {
            Map<Object, Long> out = new HashMap<>();
            Screen sc = mc().gui.screen();
            AbstractContainerMenu c = menu(sc);
            // The survival inventory's non-player slots are its crafting grid and armour, not
            // storage, so it reports nothing.
            if (c == null || sc instanceof InventoryScreen) return out;
            for (Slot s : c.slots)
                if (s.container != mc().player.getInventory()) COUNT.add(out, s.getItem(), pins());
            return out;
        }

        // Returns the catalyst machines matching the block under the crosshair, or an empty set on
        // a miss, an entity hit or no level.
        @Override
        public Set<String> lookedAt() {
            HitResult r = mc().hitResult;
            if (!(r instanceof BlockHitResult b) || r.getType() != HitResult.Type.BLOCK
                || mc().level == null) return Collections.emptySet();
            BlockState st = mc().level.getBlockState(b.getBlockPos());
            return NeoRecipes.INDEX.catalystOf(new ItemStack(st.getBlock()));
        }

        @Override
        public long millis() {
            return Util.getMillis();
        }
    };

    /**
     * Callbacks from the engine, passed on to the real builder and its cycle and to NeoState's
     * queue and done steps.
     */
    private static final GuideHost<ItemStack, NeoRecipe> HOST = new GuideHost<>() {
        @Override
        public boolean planned() {
            return Settings.recipeBuilder && NeoBuilder.REAL.tree() != null;
        }

        @Override
        public GuidedPlan<ItemStack, NeoRecipe> plan() {
            return NeoBuilder.REAL.guidedPlan();
        }

        @Override
        public boolean shown() {
            return NeoBuilder.REAL.guidedShown();
        }

        @Override
        public void screenOpened() {
            NeoBuilder.REAL.cycle().screenOpened();
        }

        @Override
        public void screenClosed() {
            NeoBuilder.REAL.cycle().screenClosed();
        }

        @Override
        public void somethingHere() {
            NeoBuilder.REAL.cycle().somethingHere();
        }

        @Override
        public void inventoryChanged() {
            NeoBuilder.REAL.cycle().inventoryChanged();
        }

        @Override
        public void clear() {
            NeoState.clear();
            NeoBuilder.REAL.clear();
        }

        @Override
        public void hide() {
            NeoBuilder.REAL.cycle().off();
        }

        @Override
        public void tutorial(Guide.Event e) {
        }

        @Override
        public DoneSteps doneSteps() {
            return NeoState.doneSteps();
        }

        @Override
        public void doneChanged() {
            NeoState.doneChanged();
        }

        @Override
        public ItemQueue<ItemStack> queue() {
            return NeoState.queue();
        }

        @Override
        public void queueChanged() {
            NeoState.queueChanged();
        }

        // Unwraps the viewer's backing object and converts ticks to milliseconds at 50 ms per
        // tick, so 200 ticks gives 10000. Any recipe that is not a cooking one, or a null recipe,
        // gives -1.
        @Override
        public long cookMillis(NeoRecipe r) {
            Object o = r == null ? null : Viewers.active().backing(r.recipe);
            if (o instanceof RecipeHolder<?> h) o = h.value();
            if (o instanceof FurnaceRecipeDisplay f) return f.duration() * 50L;
            return o instanceof AbstractCookingRecipe c ? c.cookingTime() * 50L : -1L;
        }

        @Override
        public void takeMarks(StepEngine.Step<ItemStack, NeoRecipe> take) {
            NeoGuide.takeMarks(take);
        }

        @Override
        public void failed(Throwable t) {
            AnrRoNeo.LOG.warn("[anrro] guided crafting failed", t);
        }
    };

    /**
     * REAL is the engine bound to the client; TICK is the one every method here reads and starts
     * out as REAL.
     */
    static final GuideTick<ItemStack, NeoRecipe> REAL = new GuideTick<>(READ, HOST);
    static GuideTick<ItemStack, NeoRecipe> TICK = REAL;

    /**
     * Cached slot marks, with the step and screen they were built for, compared by identity.
     */
    private static TakeMarks take = TakeMarks.NONE;
    private static Object takeFor;
    private static Object takeOn;

    /**
     * The step and screen are stored before the early return, so a screen without a menu is not
     * rebuilt on every frame.
     */
    private static void takeMarks(StepEngine.Step<ItemStack, NeoRecipe> s) {
        Screen sc = mc().gui.screen();
        AbstractContainerMenu c = menu(sc);
        takeFor = s;
        takeOn = sc;
        if (c == null || TICK.engine() == null) {
            take = TakeMarks.NONE;
            return;
        }
        List<Slot> slots = c.slots;
        int[] x = new int[slots.size()];
        int[] y = new int[slots.size()];
        long[] counts = new long[slots.size()];
        List<List<Object>> keys = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            Slot sl = slots.get(i);
            x[i] = sl.x;
            y[i] = sl.y;
            counts[i] = sl.getItem().getCount();
            // Null keys mark the player's own and empty slots, so TakeMarks never asks to take
            // from them.
            boolean own = sl.container == mc().player.getInventory() || sl.getItem().isEmpty();
            keys.add(own ? null : COUNT.keys(sl.getItem(), pins()));
        }
        // The arrays follow menu slot order, so an entry's index equals Slot.index, which marked
        // passes to take.take.
        take = TakeMarks.of(x, y, keys, counts, s.lines, TICK.engine().plan().accepts,
            TICK.engine().plan().kinds, mc().font::width);
    }

    /**
     * Outlines the slots to take from on the container screen; this only happens during a shown
     * TAKE step.
     */
    static void drawMarks(ScreenEvent.Render.Foreground e) {
        StepEngine.Step<ItemStack, NeoRecipe> s = TICK.step();
        if (s == null || s.kind != StepEngine.Kind.TAKE || !NeoBuilder.S.guidedShown()) return;
        AbstractContainerScreen<?> cs = (AbstractContainerScreen<?>) e.getScreen();
        if (cs instanceof NeoPracticeChest) return;
        // The marks are rebuilt only when the step or the screen object changes.
        if (takeFor != s || takeOn != cs) takeMarks(s);
        e.getGuiGraphics().nextStratum();
        NeoGfx g = (NeoGfx.INSTANCE).on(e.getGuiGraphics());
        g.push();
        // Slot x and y are relative to the container's corner, so the screen's left and top offset
        // is applied before drawing.
        g.translate(cs.getLeftPos(), cs.getTopPos(), 0);
        for (TakeSplit.Frame fr : take.frames)
            CardDraw.outline(g, fr.x, fr.y, fr.w, fr.h, fr.gold ? 0xFFFFD700 : 0xFF6E5A24);
        CardDraw.takeLabels(g, take.labels);
        g.pop();
    }

    /**
     * The default binding is mouse button 1 with Control or Command, and it acts only inside GUIs.
     */
    static final KeyMapping PICK = new KeyMapping("key.anrro.pick.required",
        KeyConflictContext.GUI, KeyModifier.CONTROL_OR_COMMAND,
        InputConstants.Type.MOUSE, 1, NeoKeys.CATEGORY);

    /**
     * Returns how many items to take from the hovered slot, or 0. The hovered slot is written into
     * under[0]. Marks count only if they were built for this very step and screen, which is what
     * drawMarks sets up.
     */
    private static long marked(Screen sc, Slot[] under) {
        if (!(sc instanceof AbstractContainerScreen<?> cs)) return 0;
        StepEngine.Step<ItemStack, NeoRecipe> s = TICK.step();
        if (s == null || s.kind != StepEngine.Kind.TAKE || !NeoBuilder.S.guidedShown()
            || takeFor != s || takeOn != cs) return 0;
        Slot sl = cs.getHoveredSlot();
        if (sl == null || sl.getItem().isEmpty()) return 0;
        under[0] = sl;
        return take.take(sl.index);
    }

    /**
     * A one-element out-parameter shared by pickRequired and tooltip, both running on the client
     * thread.
     */
    private static final Slot[] UNDER = new Slot[1];

    /**
     * On the pick binding, moves the marked amount from the hovered container slot into the
     * player's inventory by sending PICKUP clicks, then cancels the click.
     */
    static void pickRequired(ScreenEvent.MouseButtonPressed.Pre e) {
        if (e.getScreen() instanceof NeoPracticeChest || mc().level == null || mc().gameMode == null
            || !PICK.isActiveAndMatches(InputConstants.Type.MOUSE.getOrCreate(e.getButton()))) return;
        long n = marked(e.getScreen(), UNDER);
        if (n <= 0) return;
        AbstractContainerMenu m = ((AbstractContainerScreen<?>) e.getScreen()).getMenu();
        // Nothing may be held on the cursor, because the click sequence assumes an empty cursor at
        // the start.
        if (!m.getCarried().isEmpty()) return;
        Slot from = UNDER[0];
        int to = room(m, from.getItem(), n);
        if (to < 0) return;
        // PickRequired works out the clicks from the source slot, its stack size, the wanted count
        // n and the target slot.
        for (PickRequired.Click c : PickRequired.clicks(from.index, from.getItem().getCount(), n, to))
            mc().gameMode.handleContainerInput(m.containerId, c.slot, c.button, ContainerInput.PICKUP, mc().player);
        e.setCanceled(true);
    }

    /**
     * Scans the player-inventory slots that accept the item, in menu order. It returns the first
     * matching stack that can take all n items, or else the first empty slot, or -1 if neither
     * exists.
     */
    private static int room(AbstractContainerMenu m, ItemStack item, long n) {
        int empty = -1;
        for (Slot s : m.slots) {
            if (s.container != mc().player.getInventory() || !s.mayPlace(item)) continue;
            ItemStack h = s.getItem();
            if (h.isEmpty()) {
                if (empty < 0) empty = s.index;
                continue;
            }
            // Worked example with n = 5 and a maximum of 64: a stack of 60 is skipped because 65 >
            // 64, while a stack of 59 is returned because 64 fits.
            if (ItemStack.isSameItemSameComponents(h, item) && h.getCount() + n <= s.getMaxStackSize(h)) return s.index;
        }
        return empty;
    }

    /**
     * Cache for the tooltip hint; the line is rebuilt only when the count or the key label
     * changes.
     */
    private static long pickN = -1;
    private static String pickKey, pickLine;

    static void tooltip(ItemTooltipEvent e) {
        long n = marked(mc().gui.screen(), UNDER);
        // The identity check adds the hint only to the tooltip of the hovered slot's own stack.
        if (n <= 0 || UNDER[0].getItem() != e.getItemStack()) return;
        // The default binding is shown as the platform's ctrl name plus Click; any other binding
        // uses its translated key message.
        String key = PICK.getKey().getType() == InputConstants.Type.MOUSE
            && PICK.getKey().getValue() == 1
            && PICK.getKeyModifier() == KeyModifier.CONTROL_OR_COMMAND
            ? NeoKeys.ctrlName() + " + Click" : PICK.getTranslatedKeyMessage().getString();
        if (n != pickN || !key.equals(pickKey)) {
            pickN = n;
            pickKey = key;
            pickLine = PickRequired.hint(key, n);
        }
        e.getToolTip().add(Component.literal(pickLine).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Adapts ItemStack and NeoRecipe to the card renderer: names, recipe views, fuel icons, dock
     * animation and fixed icons.
     */
    private static final CardHost<ItemStack, NeoRecipe> CARD_HOST = new CardHost<>() {
        @Override
        public String name(ItemStack item) {
            return item.getHoverName().getString();
        }

        @Override
        public RecipeView<ItemStack> view(NeoRecipe r) {
            return NeoRecipes.INDEX.view(r);
        }

        @Override
        public Object fuel(NeoRecipe r) {
            return NeoRecipes.INDEX.fuelIcon(r);
        }

        @Override
        public boolean fuelIcon(Object fuel) {
            return fuel instanceof RecipeViewer.Icon;
        }

        @Override
        public void drawFuel(Object fuel, int x, int y) {
            var g = (NeoGfx.INSTANCE).graphics();
            if (g != null) ((RecipeViewer.Icon) fuel).draw(g, x, y);
        }

        @Override
        public ItemStack displayable(ItemStack item) {
            return item;
        }

        @Override
        public boolean isEmpty(ItemStack item) {
            return item.isEmpty();
        }

        @Override
        public Dock dock() {
            return NeoBuilder.DOCK;
        }

        // Each call updates the dock target from the active and shown state at the current time,
        // then returns the animation progress for that time.
        @Override
        public float dockProgress() {
            long now = Util.getMillis();
            NeoBuilder.DOCK.set(NeoBuilder.S.active() && NeoBuilder.S.guidedShown(), now);
            return NeoBuilder.DOCK.progress(now);
        }

        @Override
        public ItemStack gatherIcon() {
            return Stacks.GATHER;
        }

        @Override
        public ItemStack chestIcon() {
            return Stacks.CHEST;
        }
    };

    /**
     * CARD holds the layout of the main guide card. LIST holds the queue list drawn over the
     * recipe viewer, and click reads its row keys.
     */
    static final GuideCard<ItemStack, NeoRecipe> CARD = new GuideCard<>();
    static final GuideCard<ItemStack, NeoRecipe> LIST = new GuideCard<>();
    private static List<String> hint;
    private static String toggleKey;

    /**
     * Each client tick with a level advances the goggle queue and then the guide. It also
     * refreshes the key hint lines and the toggle label that the draw methods need.
     */
    static void tick() {
        if (mc().level == null) return;
        NeoGoggle.QUEUE.tick();
        TICK.tick();
        String left = NeoKeys.capLabel(BuilderKeys.Action.LEFT);
        String right = NeoKeys.capLabel(BuilderKeys.Action.RIGHT);
        List<String> h = ViewKeys.guideHintLines(left, right, NeoKeys.capLabel(BuilderKeys.Action.TOGGLE), "⇧",
            NeoKeys.KEYS[BuilderKeys.Action.VIEW.ordinal()].getKey().getDisplayName().getString(),
            NeoBuilder.S.cycle().builder());
        // The stored list is replaced only when its content differs, so unchanged hints keep the
        // same list object.
        if (!h.equals(hint)) hint = h;
        toggleKey = NeoKeys.KEYS[BuilderKeys.Action.TOGGLE.ordinal()].getTranslatedKeyMessage().getString();
    }

    /**
     * hint is null until tick has run once, so nothing is drawn before that.
     */
    static void draw(GuiGraphicsExtractor gg, boolean container) {
        if (!NeoBuilder.S.guidedShown() || hint == null) return;
        NeoGfx g = (NeoGfx.INSTANCE).on(gg);
        PanelDraw.box(mc().getWindow().getGuiScaledWidth(),
            mc().getWindow().getGuiScaledHeight(), container);
        // Drawing errors are logged and swallowed so that a broken card does not escape the render
        // event.
        try {
            if (NeoBuilder.S.loading()) {
                ItemStack t = NeoState.targetItem();
                CardDraw.drawLoading(g, t.isEmpty() ? null : t, Settings.scale, hint);
                return;
            }
            CardDraw.draw(g, CARD_HOST, TICK, CARD, NeoBuilder.S.active() && NeoBuilder.S.guidedShown(), hint, toggleKey);
        } catch (Throwable t) {
            AnrRoNeo.LOG.warn("[anrro] guide card draw failed", t);
        }
    }

    /**
     * Draws on the HUD only when no screen is open; container screens draw through
     * renderBackground.
     */
    static void renderHud(GuiGraphicsExtractor g) {
        if (mc().gui.screen() == null) draw(g, false);
    }

    /**
     * Decides whether to draw the card behind a container screen. It is skipped when the queue
     * list covers the screen, and in the practice chest.
     */
    static void renderBackground(ScreenEvent.Render.Background e) {
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) e.getScreen();
        if (mc().level == null || NeoGoggle.QUEUE.cardOver(s)) return;
        if (s instanceof NeoPracticeChest) return;
        AbstractContainerMenu c = s.getMenu();
        boolean own = s instanceof InventoryScreen || s instanceof CreativeModeInventoryScreen;
        boolean craftingSlot = false;
        // Any result slot marks the screen as a crafting screen.
        for (Slot sl : c.slots) craftingSlot |= sl instanceof ResultSlot;
        // A screen counts as a transfer target when the recipe index can move recipe inputs into
        // this menu.
        boolean transfer = !NeoRecipes.INDEX.transferInto(c).isEmpty();
        ScreenRule.Look look = ScreenRule.overlay(true, own, !own && craftingSlot, !own && transfer,
            TICK.storageStepShown());
        if (look == ScreenRule.Look.NONE) return;
        draw(e.getGuiGraphics(), true);
    }

    /**
     * Draws the queue list on top of the recipe viewer, only when that list is covering the
     * screen. toggleKey being null means tick has not run yet.
     */
    static void renderOverJei(ScreenEvent.Render.Post e) {
        if (mc().level == null || !NeoGoggle.QUEUE.cardOver(e.getScreen())) return;
        GuiGraphicsExtractor g = e.getGuiGraphics();
        if (!NeoBuilder.S.guidedShown() || toggleKey == null) return;
        // Moves to a new draw layer so the list lands above what the screen has already drawn.
        g.nextStratum();
        try {
            PanelDraw.boxOverJei(mc().getWindow().getGuiScaledWidth(),
                mc().getWindow().getGuiScaledHeight());
            CardDraw.drawList((NeoGfx.INSTANCE).on(g), CARD_HOST, LIST,
                TICK.queue(), NeoGoggle.QUEUE, toggleKey, e.getMouseX(), e.getMouseY());
        } catch (Throwable t) {
            AnrRoNeo.LOG.warn("[anrro] queue card draw failed", t);
        }
    }

    /**
     * Handles clicks on queue list rows; a row index outside the current queue entries is ignored.
     */
    static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        int b = NeoKeys.button(e.getButton());
        if (mc().level == null || b < 0 || !NeoGoggle.QUEUE.cardOver(e.getScreen())
            || !NeoBuilder.S.guidedShown()) return;
        int i = CardDraw.listRowAt(LIST, e.getMouseX(), e.getMouseY());
        List<ItemQueue.Entry<ItemStack>> es = TICK.queue().entries();
        if (i < 0 || i >= es.size()) return;
        CardDraw.listClicked(i, Util.getMillis());
        // Button code 1 strikes the row's entry from the goggle queue and cancels the click. If
        // the row has no key, the click passes through.
        if (b == 1) {
            Object key = LIST.listKeyAt(i);
            if (key != null) {
                NeoGoggle.QUEUE.strike(key);
                e.setCanceled(true);
            }
            return;
        }
        // Any other mapped button opens the recipes for the row's item, and the click is cancelled
        // only when recipes were shown.
        if (NeoRecipes.showRecipes(es.get(i).item)) e.setCanceled(true);
    }
}
