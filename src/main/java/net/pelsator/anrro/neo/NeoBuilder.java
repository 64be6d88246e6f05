/*
 * Runs the recipe builder on NeoForge by filling the builder's host and window interfaces with the
 * client, the saved item state in NeoState and the recipe index in NeoRecipes. init must run first
 * so that saveChoices has a file; until then saves are skipped. Each client tick records when the
 * world became ready, passes filtered key presses to the current state S, and then copies key
 * labels and side trees into fields that the window adapter reads when render draws on the HUD.
 * When the viewer reports a recipe change, the viewer-ready time is reset and a reread of the
 * state is queued on the client thread. Mod logos are read once per mod id and cached, failures
 * included.
 */
package net.pelsator.anrro.neo;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.BuilderHost;
import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.builder.BuilderState;
import net.pelsator.anrro.builder.Choices;
import net.pelsator.anrro.builder.ChoicesSave;
import net.pelsator.anrro.builder.WindowDraw;
import net.pelsator.anrro.builder.WindowHost;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.drill.RecipeLoad;
import net.pelsator.anrro.drill.RecipeSig;
import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.guided.Dock;
import net.pelsator.anrro.tour.PracticeIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.resource.ResourcePackLoader;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The NeoForge host of the recipe builder: its state, the saved recipe choices, the keys, and the
 * builder window drawn on the HUD.
 */
public final class NeoBuilder {
    private NeoBuilder() {}

    /**
     * Held in memory for the whole session; HOST hands it to the builder, init fills it from disk
     * and saveChoices writes all of it back.
     */
    static final Choices CHOICES = new Choices();
    private static File choicesFile;

    /**
     * Item names are the stack's hover name as a plain string; machine names come from the recipe
     * index.
     */
    static final BuildTree.Names<ItemStack, NeoRecipe> NAMES = new BuildTree.Names<ItemStack, NeoRecipe>() {
        @Override public String item(ItemStack item) { return item.getHoverName().getString(); }
        @Override public String machine(NeoRecipe r) { return NeoRecipes.INDEX.machineName(r); }
    };

    /**
     * One daemon thread, so tree reads run one after another off the client thread and never keep
     * the JVM alive at exit; it is handed to the state below.
     */
    static final ExecutorService READER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "anrro-tree-reader"); t.setDaemon(true); return t;
    });

    /** The constraint a choice is held against: the recipe itself and how much each of its inputs asks for. */
    static String signature(NeoRecipe r) {
        // The recipe uid comes first, then one piece for each input in input order, built from the
        // item's registry key, its subtype and its count. If an input changes from a count of 2 to
        // 4, or changes subtype, the whole string differs, so a choice saved under the old string
        // no longer matches.
        StringBuilder b = new StringBuilder(r.uid());
        for (ItemStack in : r.inputs)
            b.append(RecipeSig.input(String.valueOf(BuiltInRegistries.ITEM.getKey(in.getItem())), 0,
                    NeoRecipes.INDEX.subtypeOf(in), in.getCount()));
        return b.toString();
    }

    /**
     * Several callbacks (card, recalculate, dismiss, showShape) do nothing on this host, and
     * tutorial always answers false. clearTarget clears both the NeoState target and the builder
     * state.
     */
    static final BuilderHost<ItemStack, NeoRecipe> HOST = new BuilderHost<ItemStack, NeoRecipe>() {
        @Override public RecipeIndex<ItemStack, NeoRecipe> index() { return NeoRecipes.INDEX; }
        @Override public BuildTree.Names<ItemStack, NeoRecipe> names() { return NAMES; }
        @Override public String signature(NeoRecipe recipe) { return NeoBuilder.signature(recipe); }
        @Override public Choices choices() { return CHOICES; }
        @Override public void saveChoices() { NeoBuilder.saveChoices(); }
        @Override public long now() { return Util.getMillis(); }
        @Override public boolean screenOpen() { return Minecraft.getInstance().gui.screen() != null; }
        @Override public long loadingWindowEnd() { return NeoBuilder.windowEnd(); }
        @Override public boolean worldLoading() { return RecipeLoad.loading(false, Util.getMillis(), windowEnd()); }
        @Override public ItemStack target() { return NeoState.targetItem(); }
        @Override public String targetCategory() { return NeoState.targetCategory(); }
        @Override public boolean isTarget(ItemStack item) { return NeoState.isTarget(item); }
        @Override public ItemQueue<ItemStack> queue() { return NeoState.queue(); }
        @Override public void queueChanged() { NeoState.queueChanged(); }
        @Override public void select(ItemStack item, String category) { NeoState.setFromGoggle(item, category); }
        @Override public void keepListEmpty() { NeoState.keepListEmpty(); }
        @Override public void clearTarget() { NeoState.clear(); S.clear(); }
        @Override public boolean tutorial(Guide.Event e) { return false; }
        @Override public void card(String title, String line, String keyLine) {}
        @Override public void browse(int delta) { NeoGuide.TICK.browse(delta); }
        @Override public void browseReset() { NeoGuide.TICK.browseReset(); }
        @Override public void recalculate() {}
        @Override public void dismiss() {}
        @Override public void info(String message) { AnrRoNeo.LOG.info(message); }
        @Override public void warn(String message, Throwable t) { AnrRoNeo.LOG.warn(message, t); }
        @Override public void showShape() {}
    };

    /**
     * REAL is the only state built here, while S is the one in use: every tick, key, draw and
     * window query below goes through S, so pointing S elsewhere redirects all of them.
     */
    static final BuilderState<ItemStack, NeoRecipe> REAL = new BuilderState<>(HOST, READER);
    static BuilderState<ItemStack, NeoRecipe> S = REAL;

    // Called at mod construction, before any screen exists.
    static void init(File f) {
        choicesFile = f;
        try {
            // A null tree leaves the choices empty. An exception is logged and construction goes
            // on with whatever had been read.
            NeoTree d = NeoTree.read(f);
            if (d != null) ChoicesSave.read(d, CHOICES);
        } catch (Exception e) { AnrRoNeo.LOG.warn("[anrro] recipe builder load failed", e); }
    }

    /** Forgets every saved recipe choice and saves the empty set. */
    static void resetRecipes() { CHOICES.clear(); saveChoices(); }

    /**
     * Synchronized so that two callers never write the file at the same time.
     */
    static synchronized void saveChoices() {
        if (choicesFile == null) return;
        // Every save rebuilds a fresh tree from all choices and writes the whole file.
        try { NeoTree data = new NeoTree(); ChoicesSave.write(CHOICES.all(), data); NeoTree.write(data, choicesFile); }
        catch (Exception e) { AnrRoNeo.LOG.warn("[anrro] recipe builder save failed", e); }
    }

    // When the viewer's recipes and the world became ready; -1 while they are not.
    private static volatile long jeiAt = -1;
    private static long worldAt = -1;
    /**
     * Each time is passed together with a flag that says whether it is set, so -1 is never used as
     * a real time.
     */
    static long windowEnd() { return RecipeLoad.windowEnd(jeiAt >= 0, jeiAt, worldAt >= 0, worldAt); }

    // Called from the client tick when the recipe viewer reports that its recipes changed.
    static void recipesReady(boolean ready) {
        // A false answer puts jeiAt back to -1 so the viewer counts as not ready. The reread is
        // queued with execute so that it runs on the client thread.
        jeiAt = ready ? Util.getMillis() : -1;
        Minecraft.getInstance().execute(S::reread);
    }

    static void tick() {
        // worldAt is stamped on the first tick in a world and cleared on leaving it, so every
        // world join starts a new loading window.
        boolean in = Minecraft.getInstance().level != null;
        if (in && worldAt < 0) worldAt = Util.getMillis();
        if (!in) worldAt = -1;
        // The world time is tracked before this check, so the window is correct even if the
        // builder setting is switched on later.
        if (!Settings.recipeBuilder || !in) return;
        S.tick();
        boolean[] pressed = NeoKeys.pressed();
        boolean any = false; for (boolean p : pressed) any |= p;
        Screen s = Minecraft.getInstance().gui.screen();
        // Over the recipe viewer only the keys it leaves free count.
        boolean allow = NeoKeys.allowed(s);
        // On a screen that blocks the keys but is the recipe viewer, only the keys the viewer
        // leaves free are kept, and "any" is counted again over that reduced set before the keys
        // are allowed.
        if (!allow && NeoKeys.overRecipeViewer(s)) {
            pressed = BuilderKeys.overRecipeViewer(pressed);
            any = false; for (boolean p : pressed) any |= p;
            allow = true;
        }
        // The tour filters the pressed keys before the builder sees them.
        NeoTour.filter(pressed);
        // The pressed array is passed even when keys are not allowed; only the flag becomes false.
        // For example, a blocking screen that is not the viewer, with one key held, gives any true
        // and allow false, so false is passed.
        S.keys(pressed, NeoKeys.shift(), any && allow, Util.getMillis());
        // Runs after the keys so that labels and side trees reflect this tick's input.
        tickWindow();
    }

    static final Dock DOCK = new Dock();
    /**
     * Both arrays have one slot per action, indexed by the action's ordinal.
     */
    private static final String[] LABELS = new String[BuilderKeys.Action.values().length];
    private static final boolean[] DEFAULTS = new boolean[LABELS.length];
    /**
     * Starts as an empty list so the window never sees null.
     */
    private static List<BuildTree<ItemStack, NeoRecipe>> beside = Collections.emptyList();
    private static int besideBefore;

    private static void tickWindow() {
        for (BuilderKeys.Action a : BuilderKeys.Action.values()) {
            String l = NeoKeys.capLabel(a);
            // The slot is replaced only when the text differs. LABELS[0] stays null until the
            // first call, and render waits for it.
            if (!l.equals(LABELS[a.ordinal()])) LABELS[a.ordinal()] = l;
            DEFAULTS[a.ordinal()] = NeoKeys.isDefault(a);
        }
        // With no tree, the side trees and besideBefore keep their last values.
        if (S.tree() == null) return;
        List<BuildTree<ItemStack, NeoRecipe>> b = S.beside();
        if (!b.equals(beside)) beside = b;
        besideBefore = S.besideBefore();
    }

    private static final WindowHost<ItemStack, NeoRecipe> WINDOW = new WindowHost<ItemStack, NeoRecipe>() {
        @Override public BuildTree<ItemStack, NeoRecipe> tree() { return S.tree(); }
        @Override public List<BuildTree<ItemStack, NeoRecipe>> beside() { return beside; }
        @Override public int besideBefore() { return besideBefore; }
        @Override public boolean help() { return S.help(); }
        @Override public int helpLit() { return S.helpLit(); }
        @Override public BuildTree<ItemStack, NeoRecipe> markTree() { return S.markTree(); }
        @Override public int remaining() { return S.remaining(); }
        @Override public int listed() { return NeoState.queue().size(); }
        @Override public Map<Object, Integer> numbers() { return S.numbers(); }
        @Override public int zoom() { return S.zoom(); }
        @Override public boolean loading() { return S.loading(); }
        @Override public String loadingLine() { return RecipeLoad.line(Util.getMillis()); }
        @Override public int screenW() { return Minecraft.getInstance().getWindow().getGuiScaledWidth(); }
        @Override public int screenH() { return Minecraft.getInstance().getWindow().getGuiScaledHeight(); }
        @Override public Dock dock() { return DOCK; }
        // Each frame this also tells the dock whether the builder is active with its guided panel
        // shown, then returns the dock's progress at the same moment.
        @Override public float dockProgress() {
            long now = Util.getMillis();
            DOCK.set(S.active() && S.guidedShown(), now);
            return DOCK.progress(now);
        }
        @Override public String name(ItemStack item) { return item.getHoverName().getString(); }
        // A null id stays null. A practice index name is used first, then the installed mod's
        // display name; otherwise the id itself is returned, for example for a mod that is neither
        // installed nor in the practice index.
        @Override public String modName(String id) {
            if (id == null) return null;
            String practice = PracticeIndex.modName(id);
            if (practice != null) return practice;
            return ModList.get().getModContainerById(id).map(c -> c.getModInfo().getDisplayName()).orElse(id);
        }
        @Override public int itemNumber(BuildTree<ItemStack, NeoRecipe> t) { return S.itemNumber(t); }
        @Override public WindowHost.Logo modLogo(String id) { return NeoBuilder.modLogo(id); }
        // Vanilla has no logo file; a grass block stands in for it.
        @Override public ItemStack modItem(String id) {
            return "minecraft".equals(id) ? Stacks.GRASS : null;
        }
        @Override public String subtitle(ItemStack item) { return null; }
        @Override public String recipeSubtitle(NeoRecipe r) { return NeoRecipes.INDEX.recipeSubtitle(r); }
        @Override public RecipeView<ItemStack> view(NeoRecipe r) { return NeoRecipes.INDEX.view(r); }
        @Override public boolean isEmpty(ItemStack item) { return item.isEmpty(); }
        // Returns an empty string for an action whose label is not set yet.
        @Override public String capLabel(BuilderKeys.Action a) { String l = LABELS[a.ordinal()]; return l != null ? l : ""; }
        @Override public boolean defaultKey(BuilderKeys.Action a) { return DEFAULTS[a.ordinal()]; }
    };

    static void render(GuiGraphicsExtractor g) {
        // Nothing is drawn until tickWindow has filled the labels once. Any throwable while
        // drawing switches the state's cycle off and is logged.
        if (!S.active() || LABELS[0] == null) return;
        try { WindowDraw.draw(NeoGfx.INSTANCE.on(g), WINDOW); }
        catch (Throwable t) { S.cycle().off(); AnrRoNeo.LOG.warn("[anrro] recipe builder draw failed", t); }
    }

    /** The item shown for vanilla in place of a mod logo. */
    private static final class Stacks {
        static final ItemStack GRASS = new ItemStack(Items.GRASS_BLOCK);
    }

    // Mod logos by mod id; a null entry remembers a logo that could not be read.
    private static final Map<String, WindowHost.Logo> LOGOS = new HashMap<>();

    static WindowHost.Logo modLogo(String id) {
        // Vanilla gets no logo here; modItem supplies a grass block for it instead.
        if (id == null || "minecraft".equals(id)) return null;
        // containsKey is used rather than a null check, so a logo that failed before is returned
        // as null without another read.
        if (LOGOS.containsKey(id)) return LOGOS.get(id);
        WindowHost.Logo out = null;
        try {
            IModInfo info = ModList.get().getModContainerById(id)
                    .map(c -> c.getModInfo()).orElse(null);
            String file = null;
            if (info != null) {
                // The mod's own iconFile, then its file's, then the declared logo file.
                file = (String) info.getConfig().getConfigElement("iconFile")
                        .or(() -> info.getOwningFile().getConfig().getConfigElement("iconFile"))
                        .orElse(info.getLogoFile().orElse(null));
            }

            // The mod's resource pack is looked up only when a logo file name was found.
            Pack.ResourcesSupplier supplier = file != null ? ResourcePackLoader.getPackFor(id).orElse(null) : null;
            if (supplier != null) {
                // The logo lives at the root of the mod's resources.
                try (PackMetadataResources pack = supplier.openMetadata(
                        new PackLocationInfo("mod/" + id, Component.empty(), PackSource.BUILT_IN, Optional.empty()))) {
                    // The file name is split on forward or back slashes into path segments, so
                    // "assets/icon.png" becomes "assets" and "icon.png".
                    IoSupplier<InputStream> res = pack.getRootResource(file.split("[/\\\\]"));
                    if (res != null) try (InputStream in = res.get()) {
                        NativeImage img = NativeImage.read(in);
                        // Each mod's texture is registered under its own id in the anrro
                        // namespace, at modlogo/ followed by the mod id.
                        Identifier loc = Identifier.fromNamespaceAndPath("anrro", "modlogo/" + id);
                        Minecraft.getInstance().getTextureManager().register(loc,
                                new DynamicTexture(loc::toString, img));
                        // The logo carries the texture id and the image's width and height in
                        // pixels.
                        out = new WindowHost.Logo(loc, img.getWidth(), img.getHeight());
                    }
                }
            }
        } catch (Throwable t) {
            // Bad art is a missing logo, not a crash.
            AnrRoNeo.LOG.warn("[anrro] logo of mod " + id + " unreadable", t);
        }
        // The result is cached even when null, so each id is read at most once per session.
        LOGOS.put(id, out);
        return out;
    }
}
