package net.pelsator.anrro.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelsator.anrro.builder.BuilderHud;
import net.pelsator.anrro.builder.BuilderPracticeChest;
import net.pelsator.anrro.drill.PinRule;
import net.pelsator.anrro.guided.CardDraw;
import net.pelsator.anrro.guided.Held;
import net.pelsator.anrro.guided.PickRequired;
import net.pelsator.anrro.guided.StackCount;
import net.pelsator.anrro.guided.StepEngine;
import net.pelsator.anrro.guided.TakeMarks;
import net.pelsator.anrro.guided.TakeSplit;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.client.event.GuiContainerEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Mouse;

/** Client-side guided mode: the ctrl-click slot pick, its tooltip hint and
 *  the take-step slot marks drawn over open containers. */
public final class GuidedHud {
    private GuidedHud() {}

    /**
     * Empty until the first client-side block right-click, then the last right-clicked block as an
     * item.
     */
    static ItemStack clicked = ItemStack.field_190927_a;

    /** The pick keybind, ctrl + left click by default. Mouse buttons are
     *  key codes offset by -100. */
    public static KeyBinding PICK;

    public static void init() {
        // GUI conflict context: the binding is live only while a screen is open.
        PICK = new KeyBinding("key.anrro.pick", KeyConflictContext.GUI,
                KeyModifier.CONTROL, -100, "key.categories.anrro");  // ctrl + mouse left
        ClientRegistry.registerKeyBinding(PICK);
        MinecraftForge.EVENT_BUS.register(new GuidedHud());
    }

    public static boolean pick(int button) {
        // Mouse buttons arrive as 0, 1, ... and are shifted to the binding's key codes, so left
        // button 0 becomes -100.
        return PICK != null && PICK.isActiveAndMatches(button - 100);
    }

    /** The count to pick from the slot under the mouse by the current take
     *  step's marks, with that slot stored in under[0]; 0 when there is none.
     *  One shared gate for the ctrl-click and the tooltip hint, so they
     *  cannot disagree. */
    private static long marked(GuiScreen sc, Slot[] under) {
        if (!(sc instanceof GuiContainer)) return 0;
        GuiContainer g = (GuiContainer) sc;
        StepEngine.Step<ItemStack, JeiShapes.Recipe> s = GuideControl.TICK.step();
        if (s == null || s.kind != StepEngine.Kind.TAKE || !BuilderHud.guidedShown()) return 0;
        // Marks are only read on the step and screen they were computed for, so stale marks never
        // drive a pick.
        if (takeFor != s || takeGui != g) return 0;  // marks belong to another step or screen
        Slot sl = g.getSlotUnderMouse();
        // An empty slot is never a pick source, even when its number is marked.
        if (sl == null || sl.func_75211_c().func_190926_b()) return 0;
        under[0] = sl;
        return take.take(sl.field_75222_d);
    }

    /**
     * Shared out-parameter for marked(). It is only meaningful right after a call that returned
     * more than 0.
     */
    private static final Slot[] UNDER = new Slot[1];

    @SubscribeEvent
    public void onMouse(GuiScreenEvent.MouseInputEvent.Pre e) {
        // Only presses are handled; releases pass through. The practice chest is left to its own
        // handling.
        if (!Mouse.getEventButtonState() || e.getGui() instanceof BuilderPracticeChest) return;
        Minecraft mc = Minecraft.func_71410_x();
        // The pickup clicks below go through the player controller, so a world and controller must
        // exist.
        if (mc.field_71441_e == null || mc.field_71442_b == null || !pick(Mouse.getEventButton())) return;
        long n = marked(e.getGui(), UNDER);
        if (n <= 0) return;  // not a marked slot: the key does nothing
        Container m = ((GuiContainer) e.getGui()).field_147002_h;
        // The pickup sequence assumes an empty cursor; with a held stack the key does nothing.
        if (!mc.field_71439_g.field_71071_by.func_70445_o().func_190926_b()) return;
        Slot from = UNDER[0];
        // Only pick when the taken items fit into one player slot.
        int to = room(mc, m, from.func_75211_c(), n);
        if (to < 0) return;  // nowhere to put them yet: the key does nothing
        // The pickup clicks that move n items from the slot into the target.
        for (PickRequired.Click c : PickRequired.clicks(
                from.field_75222_d, from.func_75211_c().func_190916_E(), n, to))
            mc.field_71442_b.func_187098_a(m.field_75152_c, c.slot, c.button,
                    ClickType.PICKUP, mc.field_71439_g);
        // Cancelled only after the clicks are sent, so the screen does not also handle the press
        // as a plain click.
        e.setCanceled(true);
    }

    /** The player slot that can take n more of this item: the first same
     *  stack with room for them, else the first empty slot; -1 when neither. */
    private static int room(Minecraft mc, Container m, ItemStack item, long n) {
        // A same-item stack with room wins over an empty slot that comes earlier. With an empty
        // slot at 10, a stack of 60 at 20, n = 4 and limit 64, this returns 20. With n = 5 (65 >
        // 64) it returns 10.
        int empty = -1;
        for (Slot s : m.field_75151_b) {
            // Only the player's own inventory slots that accept the item qualify.
            if (s.field_75224_c != mc.field_71439_g.field_71071_by || !s.func_75214_a(item)) continue;
            ItemStack h = s.func_75211_c();
            if (h.func_190926_b()) {
                if (empty < 0) empty = s.field_75222_d;
            } else if (ItemStack.func_179545_c(h, item) && ItemStack.func_77970_a(h, item)
                    && h.func_190916_E() + n <= s.func_178170_b(h)) {
                return s.field_75222_d;  // a same stack with room for all n
            }
        }
        return empty;  // -1 if no empty slot accepts the item
    }

    /** The cached tooltip hint line, rebuilt when the count or key name
     *  changes. */
    private static long pickN = -1;
    private static String pickKey, pickLine;

    /** The step the current take marks were computed for. */
    static StepEngine.Step<ItemStack, JeiShapes.Recipe> takeFor;

    /** The screen the marks were computed on, so marked() on another screen
     *  cannot read them. */
    static GuiContainer takeGui;

    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent e) {
        long n = marked(Minecraft.func_71410_x().field_71462_r, UNDER);
        // Compared by reference, so the hint is only added to the hovered slot's own stack, not to
        // equal stacks shown elsewhere.
        if (n <= 0 || UNDER[0].func_75211_c() != e.getItemStack()) return;  // only the slot under the mouse
        // With the default binding the hint reads "Ctrl + Click", or "Cmd + Click" when the
        // platform flag is set. Otherwise it uses the binding's own display name.
        String key = PICK.func_151463_i() == -100 && PICK.getKeyModifier() == KeyModifier.CONTROL
                ? (Minecraft.field_142025_a ? "Cmd" : "Ctrl") + " + Click" : PICK.getDisplayName();
        // The line is rebuilt only when the count or key text changes.
        if (n != pickN || !key.equals(pickKey)) { pickN = n; pickKey = key; pickLine = PickRequired.hint(key, n); }
        e.getToolTip().add(TextFormatting.GOLD + pickLine);
    }

    /** Remembers the block last right-clicked on the client, as an item. */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        // Only the client-side event is recorded.
        if (!e.getWorld().field_72995_K) return;
        IBlockState st = e.getWorld().func_180495_p(e.getPos());
        clicked = new ItemStack(st.func_177230_c(), 1, st.func_177230_c().func_180651_a(st));
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, at the end phase. Guide control is ticked before drawing state.
        if (e.phase != TickEvent.Phase.END) return;
        GuideControl.tick();
        GuideDraw.tick();
    }

    /** The block under the crosshair as a catalyst item, only when it is one. */
    static Set<String> lookedAt(Minecraft mc) {
        RayTraceResult r = mc.field_71476_x;
        // Empty when no block is targeted or there is no world.
        if (r == null || r.field_72313_a != RayTraceResult.Type.BLOCK || mc.field_71441_e == null)
            return Collections.emptySet();
        IBlockState st = mc.field_71441_e.func_180495_p(r.func_178782_a());
        return ScreenLook.catalyst(new ItemStack(st.func_177230_c(), 1, st.func_177230_c().func_180651_a(st)));
    }

    /** inv plus the valid stacks in the open container's own (non-player)
     *  slots. */
    static Map<Object, Long> withMachine(Minecraft mc, Map<Object, Long> inv) {
        // Works on a copy; the caller's map is not changed.
        Map<Object, Long> out = new HashMap<>(inv);
        if (!(mc.field_71462_r instanceof GuiContainer)) return out;
        Container c = ((GuiContainer) mc.field_71462_r).field_147002_h;
        if (c == null) return out;
        for (Slot s : c.field_75151_b) {
            ItemStack st = s.func_75211_c();
            // Counts container-side, non-empty stacks that their own slot would accept.
            if (s.field_75224_c != mc.field_71439_g.field_71071_by && !st.func_190926_b()
                    && s.func_75214_a(st)) {
                add(out, st);
            }
        }
        return out;
    }

    /** The open container's slots only (not the player's inventory). */
    static Map<Object, Long> container(Minecraft mc) {
        Map<Object, Long> out = new HashMap<>();
        if (!(mc.field_71462_r instanceof GuiContainer)) return out;
        Container c = ((GuiContainer) mc.field_71462_r).field_147002_h;
        if (c == null || mc.field_71462_r instanceof GuiInventory) return out;  // own inventory screen: no container
        for (Slot s : c.field_75151_b)
            if (s.field_75224_c != mc.field_71439_g.field_71071_by) add(out, s.func_75211_c());
        return out;
    }

    /** Draws the take step's slot frames and labels over the open
     *  container. */
    @SubscribeEvent
    public void onDrawForeground(GuiContainerEvent.DrawForeground e) {
        StepEngine.Step<ItemStack, JeiShapes.Recipe> s = GuideControl.TICK.step();
        // The engine is required because takeMarks reads its plan.
        if (s == null || s.kind != StepEngine.Kind.TAKE
                || GuideControl.TICK.engine() == null || !BuilderHud.guidedShown()) return;
        /* The practice chest draws its own marks. */
        GuiContainer g = e.getGuiContainer();
        if (g instanceof BuilderPracticeChest) return;
        Minecraft mc = Minecraft.func_71410_x();
        /* The marks are recomputed only for a new take step or a new screen. */
        if (takeFor != s || takeGui != g) takeMarks(mc, g, s);
        // Every state change from here is undone below, before the matrix is popped.
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(0.0F, 0.0F, 300.0F);  // above the slot items
        GlStateManager.func_179140_f();
        GlStateManager.func_179097_i();
        for (TakeSplit.Frame fr : take.frames)
            CardDraw.outline(Gfx112.INSTANCE,
                    fr.x, fr.y, fr.w, fr.h, fr.gold ? CardDraw.MARK : CardDraw.MARK_EDGE);
        CardDraw.takeLabels(Gfx112.INSTANCE, take.labels);
        GlStateManager.func_179126_j();
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
    }

    /** The current take step's marks. */
    static TakeMarks take = TakeMarks.NONE;

    /** Computes the current take step's marks for the screen's slots into
     *  take. */
    static void takeMarks(Minecraft mc, GuiContainer g,
            StepEngine.Step<ItemStack, JeiShapes.Recipe> s) {
        // Stored together with the marks, so later draws and marked() reuse them until the step or
        // screen changes.
        takeFor = s;
        takeGui = g;
        List<Slot> slots = g.field_147002_h.field_75151_b;
        // All arrays and keys follow the container's slot list order, so index i is the same slot
        // in each.
        int[] x = new int[slots.size()], y = new int[slots.size()];
        long[] counts = new long[slots.size()];
        /* Player inventory slots and empty slots get no keys (null). */
        List<List<Object>> keys = new ArrayList<>();
        List<PinRule.Pin> ps = GuideControl.pins();
        for (int i = 0; i < slots.size(); i++) {
            Slot sl = slots.get(i);
            x[i] = sl.field_75223_e;
            y[i] = sl.field_75221_f;
            counts[i] = sl.func_75211_c().func_190916_E();
            boolean own = sl.field_75224_c == mc.field_71439_g.field_71071_by || sl.func_75211_c().func_190926_b();
            keys.add(own ? null : COUNT.keys(sl.func_75211_c(), ps));
        }
        // The font width function lets the labels be laid out in screen text widths.
        take = TakeMarks.of(x, y, keys, counts, s.lines,
                GuideControl.TICK.engine().plan().accepts,
                GuideControl.TICK.engine().plan().kinds, mc.field_71466_p::func_78256_a);
    }

    /** The counts of the player's held items, cursor stack included. */
    static Map<Object, Long> count(Minecraft mc) {
        return count(mc, true);
    }

    /** @param cursor whether the cursor stack is counted */
    static Map<Object, Long> count(Minecraft mc, boolean cursor) {
        return COUNT.count(held(mc, cursor), GuideControl.pins());
    }

    /** The inventory, armor and offhand stacks plus, when asked, the cursor
     *  stack. */
    static List<ItemStack> held(Minecraft mc, boolean cursor) {
        InventoryPlayer inv = mc.field_71439_g.field_71071_by;
        // Passing null leaves the cursor stack out of the count.
        return Held.stacks(inv.field_70462_a, inv.field_70460_b, inv.field_184439_c,
                cursor ? inv.func_70445_o() : null);
    }

    /** Stack counting over the JEI index. */
    static final StackCount<ItemStack> COUNT = new StackCount<>(JeiShapes.INDEX);

    static void add(Map<Object, Long> out, ItemStack s) {
        COUNT.add(out, s, GuideControl.pins());
    }

    /** The player's held stock of the item for the key and recipe; 0 without
     *  a player. */
    public static long stock(ItemStack item, Object key, String recipe) {
        Minecraft mc = Minecraft.func_71410_x();
        // Without a player there is nothing held, so the stock is 0.
        if (mc.field_71439_g == null) return 0;
        return COUNT.stock(held(mc, true), item, key, recipe, GuideControl.pins());
    }

    public static void browse(int d) { GuideControl.browse(d); }
    public static void browseReset() { GuideControl.browseReset(); }

    static boolean storageStepShown() { return GuideControl.storageStepShown(); }

    static void draw(Minecraft mc) { GuideDraw.draw(mc); }
}
