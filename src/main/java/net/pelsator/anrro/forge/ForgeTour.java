package net.pelsator.anrro.forge;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;

import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.builder.BuilderState;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.SettingsSpec;
import net.pelsator.anrro.drill.ViewKeys;
import net.pelsator.anrro.tour.ChestDemo;
import net.pelsator.anrro.tour.Practice;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourRun;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/** Forge glue over the shared {@link TourRun}: key state, persistence of the finished
 *  flag, the practice session and the fake chest screen. */
final class ForgeTour
{
    private ForgeTour() {}

    /** Skip-the-tutorial key, Shift+N by default. */
    static final KeyMapping SKIP = new KeyMapping("key.anrro.tutorial.skip",
        KeyConflictContext.IN_GAME,
        KeyModifier.SHIFT,
        InputConstants.Type.KEYSYM, 78, "key.categories.anrro");

    private static File file;
    /**
     * Built with true before init, matching savedFinished, so tick() has no flag change to save.
     */
    static TourRun<ItemStack, ForgeRecipe> RUN = new TourRun<>(true, ForgeTour::practice);
    private static boolean savedFinished = true;
    /** Whether Enter is withheld from the builder this tick. */
    static boolean hideEnter;
    private static String enterCap, skipCap;
    /** Set while another screen is open; cleared once Enter is released outside one. */
    private static boolean enterGuard;

    static void init(File f)
    {
        file = f;
        boolean done = false;
        try
        {
            ForgeTree d = ForgeTree.read(f);
            // A missing file, a missing key or a read failure all leave done false, so the
            // tutorial runs.
            done = d != null && d.has("done") && d.getBoolean("done");
        }
        catch (Exception e)
        {
            AnrRoForge.LOG.warn("[anrro] tutorial state unreadable", e);
        }
        RUN = new TourRun<>(done, ForgeTour::practice);
        RUN.ctrlName(Minecraft.f_91002_ ? "Cmd" : "Ctrl");
        RUN.keyDefaults(ForgeKeys::isDefault);
        RUN.chestDemo(ForgeTour::chest);
        savedFinished = done;
        SettingsSpec.handTutorial = true;
        // The builder's tutorial button replays the tutorial at its tree root.
        BuilderState.tutorial = () -> replay(true);
        BuilderState.helper = () -> RUN.help(Util.m_137550_());
    }

    /** A fresh practice session over the shared Forge builder. */
    private static Practice<ItemStack, ForgeRecipe> practice()
    {
        return new Practice<>(ForgeBuilder.HOST, ForgeRecipes.INDEX,
            ForgeBuilder.READER,
            new ItemStack(Items.f_41869_),
            new ItemStack(Items.f_42416_),
            new ItemStack(Items.f_42451_));
    }

    /** The hand-authored chest for the Take demo: the wanted items with their counts in
     *  every other slot of the middle row, and how many of each are needed. */
    private static ChestDemo chest()
    {
        Object[] keys = new Object[27];
        long[] counts = new long[keys.length];
        Object[] want = {Items.f_42647_, Items.f_42594_, Items.f_42416_, Items.f_42451_};
        // Indexes line up with want: each item's count in the chest and how many of it are needed.
        long[] have   = {      24,              64,              9,               12};
        long[] need   = {       3,               4,              1,                1};
        for (int i = 0; i < want.length; i++)
        {
            // A chest row is 9 wide, so the middle row is slots 9 to 17, and 10 + 2i gives slots
            // 10, 12, 14 and 16.
            keys[10 + 2 * i] = want[i];
            counts[10 + 2 * i] = have[i];
        }
        return new ChestDemo(keys, counts, want, need);
    }

    /** Screens the tutorial draws over: recipe pages and the practice chest. */
    static boolean drawsOver(Screen s)
    {
        return ForgeGoggle.recipePage(s) || s instanceof ForgePracticeChest;
    }

    /** Point the builder and guide at the practice run when no screen is open, else at the real ones. */
    private static void show(Screen s)
    {
        // The practice run applies only while no screen is open.
        Practice<ItemStack, ForgeRecipe> p = s == null ? RUN.practice() : null;
        ForgeBuilder.S = p != null ? p.state : ForgeBuilder.REAL;
        ForgeGuide.TICK = p != null ? p.guide : ForgeGuide.REAL;
    }

    static void replay()
    {
        replay(false);
    }

    /** Start the tutorial over and persist the state right away. */
    private static void replay(boolean inTree)
    {
        RUN.restart(inTree);
        // Saved at once rather than waiting for the flag check in tick().
        save();
    }

    private static boolean held(KeyMapping k)
    {
        if (!down(k)) return false;
        return switch (k.getKeyModifier())
        {
            case SHIFT -> ForgeKeys.shift();
            case CONTROL -> ForgeKeys.ctrl();
            case ALT -> Screen.m_96639_();
            // A binding without a modifier counts as held whenever its key is down, whatever
            // modifiers are also held.
            default -> true;
        };
    }

    /** How a binding reads in prompts, with Cmd in place of Ctrl on macOS. */
    private static String name(KeyMapping k)
    {
        var m = k.getKeyModifier();
        String mod = m == KeyModifier.SHIFT ? "Shift"
            : m == KeyModifier.CONTROL
                ? (Minecraft.f_91002_ ? "Cmd" : "Ctrl")
            : m == KeyModifier.ALT ? "Alt" : null;
        String key = k.getKey().m_84875_().getString();
        return ViewKeys.combo(mod, key);
    }

    /** Persist whether the tour is finished. */
    private static void save()
    {
        boolean done = RUN.tour.finished();
        savedFinished = done;
        if (file == null) return; // before init, nothing to persist to
        try
        {
            ForgeTree d = new ForgeTree();
            d.putBoolean("done", done);
            ForgeTree.write(d, file);
        }
        catch (Exception e)
        {
            AnrRoForge.LOG.warn("[anrro] tutorial state not saved", e);
        }
    }

    /** Physical state of a keyboard binding's key. */
    private static boolean down(KeyMapping k)
    {
        InputConstants.Key key = k.getKey();
        // Only keyboard keys with a positive code are read; mouse or unbound bindings always read
        // as up.
        return key.m_84868_() == InputConstants.Type.KEYSYM
            && key.m_84873_() > 0
            && InputConstants.m_84830_(
                Minecraft.m_91087_().m_91268_().m_85439_(), key.m_84873_());
    }

    /** Screens where the tutorial's keys act; not on a recipe page while its search box is focused. */
    private static boolean keysAct(Screen s)
    {
        return ForgeKeys.allowed(s) || ForgeKeys.overRecipeViewer(s)
            || (ForgeGoggle.recipePage(s) && !ForgeRecipes.INDEX.searchFocused());
    }

    static void tick()
    {
        Minecraft mc = Minecraft.m_91087_();
        // Cleared every tick so a withheld Enter never carries over, including on the early
        // return.
        hideEnter = false;
        // With no world or the builder off, the real builder and guide are used and the run does
        // not tick.
        if (mc.f_91073_ == null || !Settings.recipeBuilder)
        {
            ForgeBuilder.S = ForgeBuilder.REAL;
            ForgeGuide.TICK = ForgeGuide.REAL;
            return;
        }
        Screen s = mc.f_91080_;
        boolean act = keysAct(s);
        boolean rawEnter = down(ForgeKeys.KEYS[BuilderKeys.Action.ENTER.ordinal()]);
        // Any other open screen arms the Enter guard; it clears only once Enter is released.
        boolean recipePage = ForgeGoggle.recipePage(s);
        if (s != null && !recipePage && !(s instanceof ForgePracticeChest)) enterGuard = true;
        else if (!rawEnter) enterGuard = false;
        boolean skip = act && held(SKIP);
        boolean enter = act && rawEnter && !enterGuard;
        boolean help = act && down(ForgeKeys.KEYS[BuilderKeys.Action.HELP.ordinal()])
            && ForgeKeys.shift() == shiftHelp();
        // Fires only on the tick the help keys go down, not on every tick of a hold.
        if (help && !helpHeld && recipePage && ForgeGoggle.tipShown()) replay(false);
        helpHeld = help;
        // Read before RUN.tick, so presses on the tick that ends the tour are still drained.
        boolean wasRunning = RUN.tour.running();
        RUN.chestShown(s instanceof ForgePracticeChest);
        hideEnter = RUN.tick(ForgeBuilder.REAL, ForgeGuide.REAL, recipePage,
            s == null, Util.m_137550_(),
            !Tour.drawsOver(s != null, drawsOver(s)), enter, skip,
            ForgeKeys::capLabel);
        // Open the fake chest while the run has a chest demo and nothing else is open;
        // close it once the demo changes.
        ChestDemo d = RUN.chest();
        if (d != null && s == null)
        {
            mc.m_91152_(ForgePracticeChest.of(d));
        }
        else if (s instanceof ForgePracticeChest pc)
        {
            // Compared by identity, so a new demo closes this screen and the next tick opens a
            // chest for it.
            if (pc.demo() != d) mc.m_91152_(null);
            else pc.sync();
        }
        // While the tour runs, an Enter still held from another screen is withheld.
        if (RUN.tour.running() && enterGuard && rawEnter) hideEnter = true;
        // Uses the screen captured at the start of the tick, not one just opened or closed.
        show(s);
        // Keep other bindings on the same key from acting on a press the tour used.
        if (wasRunning && (skip || hideEnter))
        {
            drainOthers(SKIP, skip);
            drainOthers(ForgeKeys.KEYS[BuilderKeys.Action.ENTER.ordinal()], hideEnter);
        }
        // Writes only when the finished flag differs from the last saved value.
        if (RUN.tour.finished() != savedFinished) save();
        {
            String e = ForgeKeys.capLabel(BuilderKeys.Action.ENTER);
            // draw() shows nothing until this label is set by the first full tick.
            if (!e.equals(enterCap)) { enterCap = e; }
        }
        { String k = name(SKIP); if (!k.equals(skipCap)) { skipCap = k; } }
    }

    /** Whether the help binding uses the Shift modifier. */
    private static boolean shiftHelp()
    {
        return ForgeKeys.KEYS[BuilderKeys.Action.HELP.ordinal()]
            .getKeyModifier() == KeyModifier.SHIFT;
    }

    /** Whether the help keys were held last tick, so a hold replays only once. */
    private static boolean helpHeld;

    /** Drop this tick's withheld presses before the builder sees them. */
    static void filter(boolean[] pressed)
    {
        // pressed is indexed by BuilderKeys.Action ordinal.
        if (hideEnter) pressed[BuilderKeys.Action.ENTER.ordinal()] = false;
        RUN.filter(pressed, Util.m_137550_());
    }

    /** Consume pending clicks on every other binding sharing this key and release it. */
    private static void drainOthers(KeyMapping ours, boolean pressed)
    {
        if (!pressed) return;
        for (KeyMapping k : Minecraft.m_91087_().f_91066_.f_92059_)
            if (k != ours && k.getKey().equals(ours.getKey())) { while (k.m_90859_()); k.m_7249_(false); }
    }

    /** Overlay draw over whichever screen is current. */
    static void draw(GuiGraphics g)
    {
        if (RUN.showing() && enterCap != null)
        {
            Minecraft mc = Minecraft.m_91087_();
            // A failure here is logged instead of breaking the frame.
            try { RUN.draw(ForgeGfx.INSTANCE.on(g), enterCap, skipCap,
                mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_()); }
            catch (Throwable t) { AnrRoForge.LOG.warn("[anrro] tutorial draw failed", t); }
        }
    }

    /** Report the recipe viewer's area while a tutorial step wants a spot. */
    static void viewer(int[] area)
    {
        // area must hold at least four values when given.
        if (area != null && TourSpots.wanted != null)
            TourSpots.viewer(area[0], area[1], area[2], area[3],
                Util.m_137550_());
    }
}
