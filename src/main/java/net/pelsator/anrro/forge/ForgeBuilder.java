package net.pelsator.anrro.forge;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.BuilderHost;
import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.builder.BuilderState;
import net.pelsator.anrro.builder.Choices;
import net.pelsator.anrro.builder.WindowHost;
import net.pelsator.anrro.drill.RecipeLoad;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guided.Dock;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.resource.PathPackResources;

/**
 * The recipe builder for Forge: one S, the kernel's BuilderState over {@link ForgeRecipes#INDEX}.
 *
 * The builder's recipe choices are saved to a file in the config folder.
 */
public final class ForgeBuilder {

    private ForgeBuilder() {}

    // ---------------------------------------------------------------- choices and their disk

    /** The builder's recipe choices, saved to the config folder. */
    static final Choices CHOICES = new Choices();
    /**
     * This stays null until init has run. Until then saveChoices writes nothing.
     */
    private static File choicesFile;

    static final BuildTree.Names<ItemStack, ForgeRecipe> NAMES = new BuildTree.Names<ItemStack, ForgeRecipe>() {
        @Override public String item(ItemStack owner) { return owner.m_41786_().getString(); }
        @Override public String machine(ForgeRecipe recipe) { return ForgeRecipes.INDEX.machineName(recipe); }
    };

    /** Where the tree work runs off the render thread: one task at a time, on a daemon thread. */
    static final java.util.concurrent.ExecutorService READER =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                // A single thread runs the tasks in the order they were submitted. As a daemon
                // thread, it does not keep the game process alive at exit.
                Thread t = new Thread(r, "anrro-tree-reader"); t.setDaemon(true); return t;
            });

    /** Identity of a recipe for the S: its uid plus, for each input, the item id, its subtype and
     *  its count. */
    static String signature(ForgeRecipe recipe) {
        // The uid comes first, then one part per input in list order. Two recipes with the same
        // uid but a different input count or subtype therefore get different signatures.
        StringBuilder s = new StringBuilder(recipe.uid());
        for (ItemStack in : recipe.inputs) s.append(net.pelsator.anrro.drill.RecipeSig.input(
                String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(in.m_41720_())), 0,
                ForgeRecipes.INDEX.subtypeOf(in), in.m_41613_()));
        return s.toString();
    }

    static final BuilderHost<ItemStack, ForgeRecipe> HOST = new BuilderHost<ItemStack, ForgeRecipe>() {
        @Override public net.pelsator.anrro.drill.RecipeIndex<ItemStack, ForgeRecipe> index() { return ForgeRecipes.INDEX; }
        @Override public BuildTree.Names<ItemStack, ForgeRecipe> names() { return NAMES; }
        @Override public String signature(ForgeRecipe recipe) { return ForgeBuilder.signature(recipe); }
        @Override public Choices choices() { return CHOICES; }
        @Override public void saveChoices() { ForgeBuilder.saveChoices(); }
        @Override public long now() { return Util.m_137550_(); }
        @Override public boolean screenOpen() { return Minecraft.m_91087_().f_91080_ != null; }
        @Override public long loadingWindowEnd() { return ForgeBuilder.windowEnd(); }
        @Override public boolean worldLoading() { return RecipeLoad.loading(false, Util.m_137550_(), ForgeBuilder.windowEnd()); }
        @Override public net.minecraft.world.item.ItemStack target() { return net.pelsator.anrro.forge.ForgeState.targetItem(); }
        @Override public String targetCategory() { return net.pelsator.anrro.forge.ForgeState.targetCategory(); }
        @Override public boolean isTarget(net.minecraft.world.item.ItemStack item) { return net.pelsator.anrro.forge.ForgeState.isTarget(item); }
        @Override public net.pelsator.anrro.drill.ItemQueue<net.minecraft.world.item.ItemStack> queue() { return net.pelsator.anrro.forge.ForgeState.queue(); }
        @Override public void queueChanged() { net.pelsator.anrro.forge.ForgeState.queueChanged(); }
        @Override public void select(net.minecraft.world.item.ItemStack item, String category) { net.pelsator.anrro.forge.ForgeState.setFromGoggle(item, category); }
        @Override public void keepListEmpty() { net.pelsator.anrro.forge.ForgeState.keepListEmpty(); }
        // Both the stored target and the current S are cleared. S is read at call time, so a
        // swapped-in S is the one cleared.
        @Override public void clearTarget() { net.pelsator.anrro.forge.ForgeState.clear(); S.clear(); }
        // no guided steps of its own here
        @Override public boolean tutorial(net.pelsator.anrro.guide.Guide.Event e) { return false; }
        @Override public void card(String title, String line, String keyLine) {}
        @Override public void browse(int step) { ForgeGuide.TICK.browse(step); }
        @Override public void browseReset() { ForgeGuide.TICK.browseReset(); }
        @Override public void recalculate() {}
        @Override public void dismiss() {}
        @Override public void showShape() {}
        @Override public void info(String message) { AnrRoForge.LOG.info(message); }
        @Override public void warn(String message, Throwable t) { AnrRoForge.LOG.warn(message, t); }
    };

    /**
     * This is built during class initialisation, so HOST and READER must stay declared above it.
     * Moving it higher would hand the BuilderState nulls.
     */
    static final BuilderState<ItemStack, ForgeRecipe> REAL = new BuilderState<>(HOST, READER);

    /** The S the overlay shows and the key handler drives: the real one by default. */
    static BuilderState<ItemStack, ForgeRecipe> S = REAL;

    /** Remembers the choices file and loads the saved choices from it. */
    static void init(File file) {
        // The file is remembered before reading. If the read fails, the choices start empty and
        // the next save still writes to this file.
        choicesFile = file;
        try {
            ForgeTree d = ForgeTree.read(file);
            // A null result leaves CHOICES as it is; nothing has been saved yet.
            if (d != null) net.pelsator.anrro.builder.ChoicesSave.read(d, CHOICES);
        } catch (Exception e) {
            AnrRoForge.LOG.warn("[anrro] recipe builder load failed", e);
        }
    }

    /** Reset recipes: the learned choices are cleared and saved. */
    static void resetRecipes() { CHOICES.clear(); saveChoices(); }

    /**
     * Synchronized, so concurrent saves write the file one at a time.
     */
    static synchronized void saveChoices() {
        if (choicesFile == null) return;
        try {
            ForgeTree d = new ForgeTree();
            net.pelsator.anrro.builder.ChoicesSave.write(CHOICES.all(), d);
            ForgeTree.write(d, choicesFile);
        } catch (Exception e) { AnrRoForge.LOG.warn("[anrro] recipe builder save failed", e); }
    }

    /**
     * A value of -1 means "not arrived yet". This field is volatile because recipesReady writes it
     * apart from the tick that stamps worldAt.
     */
    private static volatile long jeiAt = -1;
    private static long worldAt = -1;

    /** End of the loading window, from when the recipe viewer's recipes and the world arrived. */
    static long windowEnd() {
        // A stamp counts only when it is 0 or more. Clearing jeiAt or worldAt back to -1 drops it
        // from the window.
        return RecipeLoad.windowEnd(jeiAt >= 0, jeiAt, worldAt >= 0, worldAt);
    }

    /** The recipe viewer reported its recipes: records when (or clears it) and has the S re-read
     *  them on the game thread. */
    static void recipesReady(boolean any) { jeiAt = any ? Util.m_137550_() : -1L; Minecraft.m_91087_().execute(S::reread); }

    static void tick() {
        boolean inWorld = Minecraft.m_91087_().f_91073_ != null;
        // The world is stamped on the first tick in a world and cleared on leaving, so the next
        // world gets a fresh stamp. This happens before the builder setting is checked, so the
        // window timing stays right while the builder is off.
        if (inWorld && worldAt < 0) worldAt = Util.m_137550_();
        if (!inWorld) worldAt = -1L;
        // Returning here also skips tickWindow. LABELS therefore stay null until the first tick
        // with the builder on in a world, and render waits for that.
        if (!Settings.recipeBuilder || !inWorld) return;
        S.tick();

        // the keys
        boolean[] pressed = ForgeKeys.pressed();
        boolean any = false; for (boolean p : pressed) any |= p;
        Screen screen = Minecraft.m_91087_().f_91080_;
        boolean allowed = ForgeKeys.allowed(screen);
        // over a recipe viewer the keys are allowed, with the presses filtered by
        // BuilderKeys.overRecipeViewer
        if (!allowed && ForgeKeys.overRecipeViewer(screen)) {
            // The filter can drop presses, so any is counted again from the filtered array.
            pressed = net.pelsator.anrro.builder.BuilderKeys.overRecipeViewer(pressed);
            any = false; for (boolean p : pressed) any |= p;
            allowed = true;
        }
        // any is computed before the tour filters the presses, so it still reflects the raw
        // presses.
        ForgeTour.filter(pressed);
        S.keys(pressed, ForgeKeys.shift(), any && allowed, Util.m_137550_());

        tickWindow();
    }

    // -------------------------------------------------------------------- the window

    /** The dock the builder window slides into while the guided view is shown. */
    static final Dock DOCK = new Dock();

    /** Key cap labels and whether each key is at its default, refreshed on the tick and read on
     *  the draw. */
    private static final String[] LABELS = new String[BuilderKeys.Action.values().length];
    /**
     * This is indexed by Action ordinal, like LABELS, so both arrays have one slot per action.
     */
    private static final boolean[] DEFAULTS = new boolean[LABELS.length];
    /** The trees beside the current one, refreshed on the tick. */
    private static List<BuildTree<net.minecraft.world.item.ItemStack, ForgeRecipe>> beside = java.util.Collections.emptyList();
    private static int besideBefore;

    private static void tickWindow() {
        for (BuilderKeys.Action a : BuilderKeys.Action.values()) {
            String label = ForgeKeys.capLabel(a);
            if (!label.equals(LABELS[a.ordinal()])) LABELS[a.ordinal()] = label;
            DEFAULTS[a.ordinal()] = ForgeKeys.isDefault(a);
        }
        // Without a tree, beside and besideBefore keep their last values.
        if (S.tree() == null) return;
        List<BuildTree<net.minecraft.world.item.ItemStack, ForgeRecipe>> c = S.beside();
        // The list is replaced only when its contents differ, so the draw keeps the same list
        // object while nothing changes.
        if (!c.equals(beside)) beside = c;
        besideBefore = S.besideBefore();
    }

    /** The window's host here: the S's state, labels, screen size and clock, drawn by the kernel. */
    private static final WindowHost<net.minecraft.world.item.ItemStack, ForgeRecipe> WINDOW = new WindowHost<net.minecraft.world.item.ItemStack, ForgeRecipe>() {
        @Override public BuildTree<net.minecraft.world.item.ItemStack, ForgeRecipe> tree() { return S.tree(); }
        @Override public List<BuildTree<net.minecraft.world.item.ItemStack, ForgeRecipe>> beside() { return beside; }
        @Override public int besideBefore() { return besideBefore; }
        @Override public boolean help() { return S.help(); }
        @Override public int helpLit() { return S.helpLit(); }
        @Override public BuildTree<net.minecraft.world.item.ItemStack, ForgeRecipe> markTree() { return S.markTree(); }
        @Override public int remaining() { return S.remaining(); }
        @Override public int listed() { return ForgeState.queue().size(); }
        @Override public Map<Object, Integer> numbers() { return S.numbers(); }
        @Override public int zoom() { return S.zoom(); }
        @Override public boolean loading() { return S.loading(); }
        @Override public String loadingLine() { return RecipeLoad.line(Util.m_137550_()); }
        @Override public int screenW() { return Minecraft.m_91087_().m_91268_().m_85445_(); }
        @Override public int screenH() { return Minecraft.m_91087_().m_91268_().m_85446_(); }
        @Override public Dock dock() { return DOCK; }
        @Override public float dockProgress() {
            long now = Util.m_137550_();
            // The dock target is set on every call: docked while the builder is active and the
            // guided view is shown.
            DOCK.set(S.active() && S.guidedShown(), now);
            return DOCK.progress(now);
        }
        @Override public String name(net.minecraft.world.item.ItemStack item) { return item.m_41786_().getString(); }
        @Override public String modName(String mod) {
            // The lookup order is the practice index's name, then the mod's display name, then the
            // raw id. A null id stays null.
            if (mod == null) return null;
            String practice = net.pelsator.anrro.tour.PracticeIndex.modName(mod);
            if (practice != null) return practice;
            return net.minecraftforge.fml.ModList.get().getModContainerById(mod)
                    .map(c -> c.getModInfo().getDisplayName()).orElse(mod);
        }
        @Override public int itemNumber(BuildTree<net.minecraft.world.item.ItemStack, ForgeRecipe> t) { return S.itemNumber(t); }
        @Override public String subtitle(net.minecraft.world.item.ItemStack item) { return null; }
        @Override public String recipeSubtitle(ForgeRecipe recipe) { return ForgeRecipes.INDEX.recipeSubtitle(recipe); }
        @Override public net.pelsator.anrro.drill.RecipeView<net.minecraft.world.item.ItemStack> view(ForgeRecipe recipe) { return ForgeRecipes.INDEX.view(recipe); }
        @Override public boolean isEmpty(net.minecraft.world.item.ItemStack item) { return item.m_41619_(); }

        // Before the first tickWindow a slot is still null, and the draw gets an empty label
        // instead.
        @Override public String capLabel(BuilderKeys.Action action) { String l = LABELS[action.ordinal()]; return l != null ? l : ""; }
        @Override public boolean defaultKey(BuilderKeys.Action action) { return DEFAULTS[action.ordinal()]; }

        @Override public Logo modLogo(String mod) {
            return ForgeBuilder.modLogo(mod);
        }

        // vanilla recipes show the grass block in place of a mod logo
        @Override public net.minecraft.world.item.ItemStack modItem(String mod) { return "minecraft".equals(mod) ? GRASS : null; }
    };

    static void render(net.minecraft.client.gui.GuiGraphics g) {
        // A null first label means tickWindow has not run yet, so nothing is drawn.
        if (!S.active() || LABELS[0] == null) return;
        try {
            net.pelsator.anrro.builder.WindowDraw.draw(net.pelsator.anrro.forge.ForgeGfx.INSTANCE.on(g), WINDOW);
        } catch (Throwable t) {
            // This runs every render tick. Switching off stops a failing draw from throwing and
            // warning on every frame.
            S.cycle().off(); // switch the builder off after a failed draw
            AnrRoForge.LOG.warn("[anrro] recipe builder draw failed", t);
        }
    }

    // --------------------------------------------------------------- the mod's logo in the title

    /** The item shown for vanilla's recipes. */
    private static final net.minecraft.world.item.ItemStack GRASS =
            new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42276_);

    /** Mod id → its logo, read out of the mod's pack and registered as a dynamic texture. Mods
     *  without a readable logo are cached too, as null. */
    private static final Map<String, WindowHost.Logo> LOGOS = new HashMap<>();

    static WindowHost.Logo modLogo(String id) {
        // Vanilla recipes get the grass block from modItem instead of a logo.
        if (id == null || "minecraft".equals(id)) return null;
        // containsKey is used rather than a get null check because unreadable mods are cached as
        // null. A null check alone would retry them on every draw.
        if (LOGOS.containsKey(id)) return LOGOS.get(id);
        WindowHost.Logo out = null;
        try {
            IModInfo info = net.minecraftforge.fml.ModList.get().getModContainerById(id)
                    .map(ModContainer::getModInfo).orElse(null);
            String file = info != null ? info.getLogoFile().orElse(null) : null;
            // The pack is looked up only when the mod declares a logo file.
            PathPackResources pack = file != null ? net.minecraftforge.resource.ResourcePackLoader.getPackFor(id).orElse(null) : null;
            if (pack != null) {
                // The logo path is split on either slash. For example, "textures/logo.png" and
                // "textures\logo.png" both become ["textures", "logo.png"].
                IoSupplier<InputStream> res = pack.m_8017_(file.split("[/\\\\]"));
                if (res != null) {
                    // The stream is closed once the image is read. The image itself goes to the
                    // DynamicTexture.
                    try (InputStream in = res.m_247737_()) {
                        NativeImage img = NativeImage.m_85058_(in);
                        ResourceLocation loc = Minecraft.m_91087_().m_91097_().m_118490_(
                                "anrro_modlogo", new DynamicTexture(img));
                        out = new WindowHost.Logo(loc, img.m_84982_(), img.m_85084_());
                    }
                }
            }
        } catch (Throwable t) {
            // After a failure the mod is cached as null, so each mod is warned about once and
            // never retried.
            AnrRoForge.LOG.warn("[anrro] logo of mod " + id + " unreadable", t);
        }
        // Every lookup is cached, successful or not, so each mod's logo is registered as a texture
        // at most once.
        LOGOS.put(id, out);
        return out;
    }

}
