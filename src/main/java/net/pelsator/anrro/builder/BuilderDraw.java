/*
 * Draws the builder window by handing WindowDraw a WindowHost view over BuilderControl.S,
 * OverlayState, BuilderHud, Loading and the Forge mod list. Most host calls read live state, but
 * key labels, default-key flags and the beside list come from static caches that tick() refreshes.
 * beside() calls tick() when the cached tree or queue version no longer matches, and the other
 * cached getters call it when nothing has been cached yet. Mod logos are loaded once per mod id
 * and remembered, failures included.
 */
package net.pelsator.anrro.builder;

import java.util.List;

import net.pelsator.anrro.client.Gfx112;
import net.pelsator.anrro.client.ItemStacks;
import net.pelsator.anrro.client.JeiShapes;
import net.pelsator.anrro.client.Loading;
import net.pelsator.anrro.client.LwjglKeys;
import net.pelsator.anrro.client.OverlayState;
import net.pelsator.anrro.guided.Dock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;

public final class BuilderDraw {

    /**
     * Static-only; never instantiated.
     */
    private BuilderDraw() {
    }

    /**
     * Passed to WindowDraw.draw in drawWindow. It is the only route by which the drawing code
     * reads builder and client state.
     */
    private static final WindowHost<ItemStack, JeiShapes.Recipe> HOST =
            new WindowHost<ItemStack, JeiShapes.Recipe>() {

        public BuildTree<ItemStack, JeiShapes.Recipe> tree() {
            return BuilderControl.S.tree();
        }

        // Refreshes when labels were never filled, when S holds a different tree instance
        // (compared by identity), or when the queue version differs from the cached one. If tick()
        // leaves early, the previous list is returned as is.
        public List<BuildTree<ItemStack, JeiShapes.Recipe>> beside() {
            if (labels == null || besideTree != BuilderControl.S.tree()
                    || besideVersion != OverlayState.queue().version()) BuilderDraw.tick();
            return beside;
        }

        // Does not trigger a refresh, so the value is only as fresh as the last tick(), for
        // example one run through beside().
        public int besideBefore() {
            return besideBeforeKept;
        }

        public boolean help() {
            return BuilderControl.S.help();
        }

        public BuildTree<ItemStack, JeiShapes.Recipe> markTree() {
            return BuilderControl.S.markTree();
        }

        public int remaining() {
            return BuilderControl.S.remaining();
        }

        public int listed() {
            return OverlayState.queue().size();
        }

        public java.util.Map<Object, Integer> numbers() {
            return BuilderControl.S.numbers();
        }

        public int zoom() {
            return BuilderControl.S.zoom();
        }

        public boolean loading() {
            return BuilderHud.loading();
        }

        public String loadingLine() {
            return Loading.line();
        }

        public int screenW() {
            return new ScaledResolution(Minecraft.func_71410_x()).func_78326_a();
        }

        public int screenH() {
            return new ScaledResolution(Minecraft.func_71410_x()).func_78328_b();
        }

        public Dock dock() {
            return BuilderHud.dock;
        }

        public float dockProgress() {
            return BuilderHud.dockProgress();
        }

        public String name(ItemStack item) {
            return item.func_82833_r();
        }

        public String modName(String id) {
            return BuilderDraw.modName(id);
        }

        public int itemNumber(BuildTree<ItemStack, JeiShapes.Recipe> t) {
            return BuilderControl.S.itemNumber(t);
        }

        public WindowHost.Logo modLogo(String id) {
            return BuilderDraw.modLogo(id);
        }

        // Only the "minecraft" id gets an item, and it is the shared GRASS stack. Every other id
        // gets null.
        public ItemStack modItem(String id) {
            return "minecraft".equals(id) ? GRASS : null;
        }

        public String subtitle(ItemStack item) {
            return ItemStacks.INSTANCE.subtitle(item);
        }

        public String recipeSubtitle(JeiShapes.Recipe r) {
            return JeiShapes.INDEX.recipeSubtitle(r);
        }

        public net.pelsator.anrro.drill.RecipeView<ItemStack> view(JeiShapes.Recipe r) {
            return JeiShapes.INDEX.view(r);
        }

        public boolean isEmpty(ItemStack item) {
            return item.func_190926_b();
        }

        // The labels array is indexed by Action ordinal, in the same order tick() fills it.
        public String capLabel(BuilderKeys.Action a) {
            if (labels == null) BuilderDraw.tick();
            return labels[a.ordinal()];
        }

        public boolean defaultKey(BuilderKeys.Action a) {
            if (labels == null) BuilderDraw.tick();
            return defaults[a.ordinal()];
        }
    };

    /**
     * One label per Action ordinal. It stays null until a tick() finds BuilderHud.keyToggle
     * assigned.
     */
    private static String[] labels;

    /**
     * Every action not named in a case falls through to keyOut.
     */
    private static KeyBinding binding(BuilderKeys.Action a) {
        switch (a) {
            case TOGGLE: return BuilderHud.keyToggle;
            case ENTER:  return BuilderHud.keyConfirm;
            case BACK:   return BuilderHud.keyBack;
            case LEFT:   return BuilderHud.keyPrev;
            case RIGHT:  return BuilderHud.keyNext;
            case UP:     return BuilderHud.keyUp;
            case DOWN:   return BuilderHud.keyDown;
            case VIEW:   return BuilderHud.keyView;
            case SCROLL_IN: return BuilderHud.keyIn;
            case HELP:   return BuilderHud.keyHelp;
            default:     return BuilderHud.keyOut;
        }
    }

    /**
     * True where the action's current key code equals LwjglKeys.DEFAULT at the same ordinal. That
     * array must therefore follow the Action enum order.
     */
    private static final boolean[] defaults = new boolean[BuilderKeys.Action.values().length];

    /**
     * Starts as an empty list, so beside() never returns null even before the first full tick.
     */
    private static List<BuildTree<ItemStack, JeiShapes.Recipe>> beside = java.util.Collections.emptyList();
    private static BuildTree<ItemStack, JeiShapes.Recipe> besideTree;

    /**
     * Returns at once until BuilderHud.keyToggle is assigned. Until then labels stays null and
     * nothing is cached.
     */
    static void tick() {
        if (BuilderHud.keyToggle == null) return;
        if (labels == null) labels = new String[defaults.length];
        for (BuilderKeys.Action a : BuilderKeys.Action.values()) {
            String l = BuilderHud.capLabel(binding(a));
            // Only replaces the stored label when the text differs, so an unchanged label keeps
            // its existing String instance.
            if (!l.equals(labels[a.ordinal()])) labels[a.ordinal()] = l;
            defaults[a.ordinal()] = binding(a).func_151463_i() == LwjglKeys.DEFAULT[a.ordinal()];
        }
        // With no tree, besideTree and besideVersion stay stale, so the next beside() call runs tick
        // again.
        if (BuilderControl.S.tree() == null) return;
        java.util.List<BuildTree<ItemStack, JeiShapes.Recipe>> b = BuilderControl.S.beside();
        // An equal list keeps the old instance, so holders of the earlier reference still see the
        // current content.
        if (!b.equals(beside)) beside = b;
        besideBeforeKept = BuilderControl.S.besideBefore();
        besideTree = BuilderControl.S.tree();
        besideVersion = OverlayState.queue().version();
    }

    /**
     * Starts at -1. The first beside() call ticks anyway, because labels is null then.
     */
    private static int besideVersion = -1;
    private static int besideBeforeKept;

    static void drawWindow(Minecraft mc) {
        WindowDraw.draw(Gfx112.INSTANCE, HOST);
    }

    /**
     * One stack reused for every modItem("minecraft") call, instead of a new one per call.
     */
    private static final ItemStack GRASS = new ItemStack(Blocks.field_150349_c);

    // null entries remember mods whose logo could not be loaded
    private static final java.util.Map<String, WindowHost.Logo> LOGOS =
            new java.util.HashMap<>();

    /**
     * Returns null for a null id or "minecraft". Otherwise the first call reads logoFile from the
     * mod's metadata, gets the mod's resource pack and an image from it, registers that image as a
     * DynamicTexture under the "anrro_modlogo" prefix, and wraps the returned location with the
     * image width and height. Any Throwable is logged and treated as no logo.
     */
    static WindowHost.Logo modLogo(String id) {
        if (id == null || "minecraft".equals(id)) return null;
        if (LOGOS.containsKey(id)) return LOGOS.get(id);
        WindowHost.Logo out = null;
        try {
            net.minecraftforge.fml.common.ModContainer c = net.minecraftforge.fml.common.Loader
                    .instance().getIndexedModList().get(id);
            String file = c == null || c.getMetadata() == null ? null
                    : c.getMetadata().logoFile;
            if (file != null && !file.isEmpty()) {
                net.minecraft.client.resources.IResourcePack pack =
                        net.minecraftforge.fml.client.FMLClientHandler.instance()
                                .getResourcePackFor(id);
                java.awt.image.BufferedImage img =
                        pack == null ? null : pack.func_110586_a();
                if (img != null) {
                    net.minecraft.util.ResourceLocation loc = Minecraft.func_71410_x()
                            .func_110434_K().func_110578_a("anrro_modlogo",
                                    new net.minecraft.client.renderer.texture.DynamicTexture(img));
                    out = new WindowHost.Logo(loc, img.getWidth(), img.getHeight());
                }
            }
        } catch (Throwable t) {
            if (net.pelsator.anrro.AnrRo.logger != null)
                net.pelsator.anrro.AnrRo.logger.warn("[anrro] logo of mod " + id + " unreadable", t);
        }
        // Stores null results too, so a mod with no readable logo is tried only once.
        LOGOS.put(id, out);
        return out;
    }

    /**
     * Returns the mod's display name, falls back to the raw id when Forge has no mod under that
     * id, and gives null for a null id.
     */
    static String modName(String id) {
        if (id == null) return null;
        net.minecraftforge.fml.common.ModContainer c = net.minecraftforge.fml.common.Loader
                .instance().getIndexedModList().get(id);
        return c != null ? c.getName() : id;
    }
}
