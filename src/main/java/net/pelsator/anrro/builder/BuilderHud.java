package net.pelsator.anrro.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.client.AnrKeyBinding;
import net.pelsator.anrro.client.JeiShapes;
import net.pelsator.anrro.client.LwjglKeys;
import net.pelsator.anrro.client.OverlayState;
import net.pelsator.anrro.client.Tutorial;
import net.pelsator.anrro.client.Typing;
import net.pelsator.anrro.drill.Crumb;
import net.pelsator.anrro.drill.DrillCursor;
import net.pelsator.anrro.drill.DrillOrder;
import net.pelsator.anrro.drill.FollowPolicy;
import net.pelsator.anrro.drill.KeyChord;
import net.pelsator.anrro.drill.KeyContext;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.ViewKeys;
import net.pelsator.anrro.guided.Dock;
import net.pelsator.anrro.guided.GuidedPlan;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * The recipe builder hud: its key bindings, the per-tick key routing, and
 * the window's render. The control seam is {@link BuilderControl}.
 */
public final class BuilderHud {

    /**
     * Set by init and null before it, so the static readers that touch a binding must not run
     * earlier.
     */
    static KeyBinding keyToggle, keyConfirm, keyBack, keyPrev, keyNext, keyUp, keyDown, keyView,
            keyIn, keyOut, keyHelp;

    private BuilderHud() {}

    /**
     * The store loads before the bindings. The bus registration comes last, so tick and render
     * never see an unset binding.
     */
    public static void init(File saveFile) {
        BuilderStore.init(saveFile);
        keyToggle = bind("key.anrro.builder", KeyContext.Key.HIDE, Keyboard.KEY_H);
        keyConfirm = bind("key.anrro.builder.confirm", KeyContext.Key.CONFIRM, Keyboard.KEY_RETURN);
        keyBack = bind("key.anrro.builder.back", KeyContext.Key.UNDO, Keyboard.KEY_BACK);
        keyPrev = bind("key.anrro.builder.prev", KeyContext.Key.LEFT, Keyboard.KEY_LEFT);
        keyNext = bind("key.anrro.builder.next", KeyContext.Key.RIGHT, Keyboard.KEY_RIGHT);
        keyUp = bind("key.anrro.builder.confirm2", KeyContext.Key.UP, Keyboard.KEY_UP);
        keyDown = bind("key.anrro.builder.back2", KeyContext.Key.DOWN, Keyboard.KEY_DOWN);
        keyView = AnrKeyBinding.register("key.anrro.builder.view",
                KeyContext.Key.BUILDER, KeyModifier.SHIFT, Keyboard.KEY_H);
        keyIn = bind("key.anrro.builder.scrollin", KeyContext.Key.SCROLL_IN, Keyboard.KEY_EQUALS);
        keyOut = bind("key.anrro.builder.scrollout", KeyContext.Key.SCROLL_OUT, Keyboard.KEY_MINUS);
        keyHelp = AnrKeyBinding.register("key.anrro.builder.help",
                KeyContext.Key.HELP, KeyModifier.SHIFT, Keyboard.KEY_SLASH);

        // The live gate is re-read on each check from the setting, the builder's state, the guided
        // panel and the overlay data, so a binding switches on and off without being
        // re-registered.
        AnrKeyBinding.live(k -> KeyContext.live(k, Settings.recipeBuilder, active(), guidedShown(),
                OverlayState.hasData()));
        // Tutorial glyphs read the binding when asked, so a rebind shows
        // instead of a stale label.
        Tutorial.key("H", keyToggle::getDisplayName);
        Tutorial.key("ENTER", keyConfirm::getDisplayName);
        Tutorial.key("BACK", keyBack::getDisplayName);
        Tutorial.key("LEFT", keyPrev::getDisplayName);
        Tutorial.key("RIGHT", keyNext::getDisplayName);
        Tutorial.key("UP", keyUp::getDisplayName);
        Tutorial.key("DOWN", keyDown::getDisplayName);
        MinecraftForge.EVENT_BUS.register(new BuilderHud());
    }

    static KeyBinding bind(String name, KeyContext.Key key, int code) {
        return AnrKeyBinding.register(name, key, code);
    }

    /**
     * Raw poll through the binding's live gate, so a binding that is not
     * live reads as up.
     */
    static boolean held(KeyBinding k) {
        // A code of 0 means unbound and always reads as up. Plain vanilla bindings skip the live
        // gate.
        int c = k.func_151463_i();
        return c != 0 && (c < 0 ? Mouse.isButtonDown(c + 100) : Keyboard.isKeyDown(c))
                && (!(k instanceof AnrKeyBinding) || ((AnrKeyBinding) k).isLive());
    }

    /**
     * Polls every key with its modifier and hands the question of which
     * chords are pressed to {@link KeyChord}. Modifiers come straight from
     * the LWJGL keyboard.
     */
    static boolean[] pressed(KeyBinding[] keys, boolean shift) {
        // These three arrays line up by index with keys, and KeyChord's result keeps that order.
        int[] codes = new int[keys.length];
        KeyChord.Mod[] mods = new KeyChord.Mod[keys.length];
        boolean[] down = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            codes[i] = keys[i].func_151463_i();
            mods[i] = AnrKeyBinding.mod(keys[i]);
            down[i] = held(keys[i]);
        }
        // The meta keys count as ctrl, so Command on a Mac acts like ctrl.
        boolean ctrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(
                Keyboard.KEY_RCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_LMETA) || Keyboard.isKeyDown(
                Keyboard.KEY_RMETA);
        boolean alt = Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU);
        return KeyChord.pressed(codes, mods, down, shift, ctrl, alt);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs once per tick at END. With the builder setting off, not even the control ticks.
        if (e.phase != TickEvent.Phase.END || !Settings.recipeBuilder) return;
        tick();
    }

    private void tick() {
        // The control ticks before this tick's keys reach it.
        BuilderControl.S.tick();

        // Poll every bound key, then route the set. `held` applies the
        // binding's live gate, and `pressed` picks the chord by the
        // modifiers actually down.
        KeyBinding[] keys = {
                keyToggle, keyConfirm, keyBack, keyPrev, keyNext, keyUp, keyDown, keyView, keyIn,
                keyOut, keyHelp
        };
        // Shift is read once and shared by the chord pick and the control.
        boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(
                Keyboard.KEY_RSHIFT);
        boolean[] pressed = pressed(keys, shift);
        // The remap below can change the set, so any is recomputed after it.
        boolean any = false;
        for (boolean p : pressed) any |= p;
        GuiScreen sc = Minecraft.func_71410_x().field_71462_r;
        boolean allow = Typing.keysAllowed(sc);
        // Over a recipe viewer the keys are remapped for it, then allowed.
        if (!allow && Typing.overRecipeViewer(sc)) {
            pressed = BuilderKeys.overRecipeViewer(pressed);
            any = false;
            for (boolean p : pressed) any |= p;
            allow = true;
        }
        // The tour may hold back keys its current step does not use.
        BuilderTour.filter(pressed);
        // The pressed set is passed even when keys are not allowed. Only the fourth argument gates
        // it.
        BuilderControl.S.keys(pressed, shift, any && allow, Minecraft.func_71386_F());
        BuilderDraw.tick();
    }

    /** Whether the builder opens for a target; asks the real {@link BuilderControl}. */
    public static boolean opensFor(ItemStack target, String cat) {
        return BuilderControl.REAL.opensFor();
    }

    /** Clears the real {@link BuilderControl}. */
    public static void clear() { BuilderControl.REAL.clear(); }

    /** See {@link BuilderControl#preselect}. */
    public static void preselect(ItemStack item, String cat) {
        BuilderControl.REAL.preselect(item, cat);
    }

    /** Whether the builder keys mirror, given whether the builder is active. */
    public static boolean mirrors() { return BuilderKeys.mirrors(active()); }

    /**
     * The toggle key's display name, or null when the builder is off or
     * the key is not bound yet.
     */
    public static String toggleKeyName() {
        // Null before init has bound the key, as well as when the setting is off.
        return Settings.recipeBuilder && keyToggle != null ? keyToggle.getDisplayName() : null;
    }

    /** Whether the builder is active. */
    public static boolean active() {
        return BuilderControl.S.active();
    }

    /** A build is resolving but no window has shown yet. */
    public static boolean loading() {
        return BuilderControl.S.loading();
    }

    /** The target, for the tutorial: the item being built, or empty without a tree. */
    public static ItemStack target() {
        // Without a tree this gives the empty stack, never null.
        return BuilderControl.S.tree() != null ? BuilderControl.S.tree().root().item
                : ItemStack.field_190927_a;
    }

    /** Eases the guided dock in and out. */
    public static final Dock dock = new Dock();

    /** 0 hidden..1 shown. */
    public static float dockProgress() {
        // Setting the target on every query lets the dock ease toward shown or hidden from the
        // current time.
        long now = Minecraft.func_71386_F();
        dock.set(active() && guidedShown(), now);
        return dock.progress(now);
    }

    public static boolean guidedShown() {
        return BuilderControl.S.guidedShown();
    }

    /** Whether the builder is on and has a build tree. */
    public static boolean planned() {
        return Settings.recipeBuilder && BuilderControl.S.tree() != null;
    }

    /** Whether the builder is on, has a tree, and is guiding. */
    public static boolean guiding() {
        return Settings.recipeBuilder && BuilderControl.S.tree() != null && BuilderControl.S.cycle().guiding();
    }

    public static void jkPressed() {
        BuilderControl.S.cycle().jk();
    }

    public static void inventoryChanged() {
        BuilderControl.S.cycle().inventoryChanged();
    }

    /** The guided plan, as the control holds it. */
    public static GuidedPlan<ItemStack, JeiShapes.Recipe> guidedPlan() {
        return BuilderControl.S.guidedPlan();
    }

    public static ItemStack focus() {
        // Assumes a tree. With none this throws, so check planned() first; current and path share
        // this rule.
        return BuilderControl.S.tree().focus().item;
    }

    /** The view of the recipe on screen. */
    public static JeiShapes.View current() {
        return JeiShapes.viewOf(BuilderControl.S.tree().onScreen());
    }

    /**
     * The tree's path as crumbs, each with its need; the root's need is 0.
     */
    public static List<Crumb<ItemStack>> path() {
        List<Crumb<ItemStack>> out = new ArrayList<>();
        for (BuildTree.Node<ItemStack, JeiShapes.Recipe> n : BuilderControl.S.tree().path()) out.add(
                new Crumb<>(n.item, n.parent == null ? 0L : n.need));
        return out;
    }

    /**
     * A walk down a new tree from the real control, with the given policy
     * and order. Null when the builder is off, or there is no recipe under
     * the seed to show.
     */
    public static DrillCursor<ItemStack, JeiShapes.Recipe> savedWalk(
            FollowPolicy<ItemStack, JeiShapes.Recipe> policy, ItemStack seed,
            DrillOrder order) {
        if (!Settings.recipeBuilder) return null;
        DrillCursor<ItemStack, JeiShapes.Recipe> w = BuilderControl.REAL.newTree(
                policy,
                seed, null).walk(order);
        // A walk with no recipes is turned into null.
        return w.hasRecipes() ? w : null;
    }

    public static void screenOpened() {
        BuilderControl.S.cycle().screenOpened();
    }

    public static void hide() {
        BuilderControl.S.cycle().off();
    }

    public static void somethingHere() {
        BuilderControl.S.cycle().somethingHere();
    }

    public static void screenClosed() {
        BuilderControl.S.cycle().screenClosed();
    }

    /**
     * Draws the builder window; a failed draw turns the builder off.
     */
    @SubscribeEvent
    public void onRender(RenderGameOverlayEvent.Post e) {
        // Draws once per frame, on the ALL pass only.
        if (e.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        if (!active()) return;
        try {
            BuilderDraw.drawWindow(Minecraft.func_71410_x());
        } catch (Throwable t) {
            BuilderControl.S.cycle().off();
            if (AnrRo.logger != null) AnrRo.logger.warn("[anrro] recipe builder draw failed", t);
        }
    }

    /**
     * The guide's hint lines, naming the keys as they are bound now.
     */
    public static List<String> guideHintLines() {
        // The view key's glyph uses the bare key name. Its modifier is passed apart through
        // modLabel, so it is not shown twice.
        return ViewKeys
                .guideHintLines(BuilderKeys.glyph(LwjglKeys.of(
                        keyPrev.func_151463_i()), keyPrev.getDisplayName()), BuilderKeys.glyph(
                        LwjglKeys.of(keyNext.func_151463_i()), keyNext.getDisplayName()), capLabel(
                        keyToggle), modLabel(keyView), BuilderKeys.glyph(LwjglKeys.of(keyView
                        .func_151463_i()), GameSettings.func_74298_c(keyView.func_151463_i())), BuilderControl.S
                        .cycle().builder());
    }

    /**
     * A binding's label: its modifier, if any, combined with the key's glyph.
     */
    static String capLabel(KeyBinding k) {
        String key = BuilderKeys.glyph(LwjglKeys.of(k.func_151463_i()),
                GameSettings.func_74298_c(k.func_151463_i()));
        return ViewKeys.combo(modLabel(k), key);
    }

    /**
     * The label for a binding's modifier, or null for none.
     */
    static String modLabel(KeyBinding k) {
        switch (AnrKeyBinding.mod(k)) {
            case SHIFT:
                return "\u21e7"; // ⇧
            case NONE:
                return null;
            default:
                // Other modifiers: read the combo and drop the trailing
                // " + key", so the prefix is just the modifier.
                String combo = k.getDisplayName();
                String key = " + " + GameSettings.func_74298_c(k.func_151463_i());
                // For a display name of "Ctrl + H" and key "H", the suffix " + H" is dropped and
                // "Ctrl" remains. A name in any other shape gives null.
                return combo.endsWith(key) ? combo.substring(0, combo.length() - key.length()) : null;
        }
    }
}
