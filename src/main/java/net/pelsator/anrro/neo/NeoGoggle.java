package net.pelsator.anrro.neo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.drill.ExcludeButtonRule;
import net.pelsator.anrro.drill.GoggleDraw;
import net.pelsator.anrro.drill.GoggleHost;
import net.pelsator.anrro.drill.GogglePage;
import net.pelsator.anrro.drill.GoggleQueue;
import net.pelsator.anrro.drill.GoggleTint;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.RecipePage;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.neo.viewer.RecipeViewer;
import net.pelsator.anrro.neo.viewer.Viewers;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The goggle button drawn beside each recipe in the active recipe viewer.
 *
 * <p>Positions come from the viewer ({@link RecipeViewer#area}, {@link RecipeViewer#goggleAt}).
 * The goggle behaviour lives in the shared {@link GoggleQueue}; this file only does what
 * touches the mod.
 *
 * <p>Model: the view has many recipes, each its own item. Click one to follow, and in
 * builder mode each carries its own amount tag so you see what was queued.
 */
public final class NeoGoggle {

    private static RecipeViewer viewer() {
        return Viewers.active();
    }

    private NeoGoggle() {
    }

    public static final Object TEX = NeoGfx.INSTANCE.texture("anrro", "textures/gui/goggle.png");

    // Exclusion button icons: ADD while the category is included, REMOVE while it is excluded.
    private static final Object ADD = NeoGfx.INSTANCE.texture("anrro", "textures/gui/goggle-green.png");
    private static final Object REMOVE = NeoGfx.INSTANCE.texture("anrro", "textures/gui/goggle-red.png");
    
    /**
     * Bridges the shared goggle logic to the recipe viewer and the mod's state.
     * A layout is the viewer's recipe layout, the page's identity.
     */

    private static final GoggleHost<ItemStack> HOST = new GoggleHost<>() {
        @Override
        public Items<ItemStack> items() {
            return NeoRecipes.INDEX;
        }

        @Override
        public ItemStack output(Object layout) {
            return NeoGoggle.output(layout);
        }

        @Override
        public String signature(Object layout, ItemStack output) {
            return NeoGoggle.signature(layout, output);
        }

        @Override
        public String category(Object layout) {
            return viewer().uid(viewer().category(layout));
        }

        @Override
        public String name(ItemStack output) {
            return output.getHoverName().getString();
        }

        @Override
        public ItemQueue<ItemStack> queue() {
            return NeoState.queue();
        }

        @Override
        public long stock(ItemStack output, Object key, String recipe) {
            return NeoGuide.stock(output, key, recipe);
        }

        @Override
        public void queueChanged() {
            NeoState.queueChanged();
        }

        @Override
        public void clearTarget() {
            // Both the state target and the builder are cleared together.
            NeoState.clear();
            NeoBuilder.REAL.clear();
        }

        @Override
        public boolean isTarget(ItemStack output) {
            return NeoState.isTarget(output);
        }

        @Override
        public String targetCategory() {
            return NeoState.targetCategory();
        }

        @Override
        public void target(ItemStack output, String category) {
            NeoState.setFromGoggle(output, category);
        }

        @Override
        public void preselect(ItemStack output, String category) {
            NeoBuilder.REAL.preselect(output, category);
        }

        @Override
        public boolean opensFor(ItemStack output, String category) {
            // The output and category are not used here. The decision rests with NeoBuilder.REAL
            // alone.
            return NeoBuilder.REAL.opensFor();
        }

        @Override
        public void tutorial(Guide.Event event) {
        }

        @Override
        public Object screen() {
            return Minecraft.getInstance().gui.screen();
        }

        /**
         * The recipe screen when the viewer shows the queue card, or the inventory.
         */
        @Override
        public boolean queueScreen(Object screen) {
            // The inventory always counts. A recipe screen counts only while the viewer shows the
            // queue card.
            return (screen instanceof Screen s && viewer().recipeScreen(s) && viewer().queueCard())
                    || screen instanceof InventoryScreen;
        }

        @Override
        public void info(String message) {
            AnrRoNeo.LOG.info(message);
        }
    };
    
    static final GoggleQueue<ItemStack> QUEUE = new GoggleQueue<>(HOST);

    /**
     * The layout's output with its damage cleared, or null if it has none.
     */
    static ItemStack output(Object layout) {
        try {
            ItemStack s = viewer().output(layout);
            if (s == null || s.isEmpty()) {
                return null;
            }
            if (s.isDamageableItem() && s.isDamaged()) {
                // Copy before clearing the damage so the viewer's own stack is left as it was. A
                // damaged and an undamaged output then give the same target.
                s = s.copy();
                s.setDamageValue(0);
            }
            return s;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The builder signature of the recipe shown in the layout, or null.
     */
    static String signature(Object layout, ItemStack output) {
        NeoRecipe r = NeoRecipes.INDEX.readShown(layout, output);
        return r == null ? null : NeoBuilder.signature(r);
    }

    // One page asked for again doesn't rescan.

    private static final class Page implements RecipePage<ItemStack> {
        List<Object> layouts = List.of();
        boolean[] makes = new boolean[0];

        @Override
        public Object id() {
            return layouts.isEmpty() ? null : layouts.get(0);
        }

        @Override
        public int size() {
            return layouts.size();
        }

        @Override
        public ItemStack output() {
            // The page output is the first layout that has one. It is null only if none do.
            for (Object l : layouts) {
                ItemStack s = NeoGoggle.output(l);
                if (s != null) {
                    return s;
                }
            }
            return null;
        }

        @Override
        public ItemStack output(int i) {
            return NeoGoggle.output(layouts.get(i));
        }

        @Override
        public String signature(int i, ItemStack output) {
            return NeoGoggle.signature(layouts.get(i), output);
        }

        @Override
        public boolean drawable(int i) {
            return true;
        }

        @Override
        public int at(int mx, int my) {
            for (int i = 0; i < layouts.size(); i++) {
                int[] b = viewer().box(layouts.get(i));
                // Half-open box: the right and bottom edges belong to the next cell. b is {x, y,
                // width, height}.
                if (mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3]) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void box(int i, int[] out) {
            int[] b = viewer().box(layouts.get(i));
            // Exactly four values are written into the caller's array, which must hold at least
            // four.
            System.arraycopy(b, 0, out, 0, 4);
        }
    }

    private static final Page PAGE = new Page();

    /**
     * The shown layouts; which of them have an output is rescanned only when they change.
     */
    private static Page page(Screen gui) {
        List<Object> now = viewer().shown(gui);
        // List equality decides whether makes is rescanned. makes always has the same length as
        // layouts, which places and drawOwn rely on.
        if (!now.equals(PAGE.layouts)) {
            PAGE.layouts = now;
            PAGE.makes = new boolean[now.size()];
            for (int i = 0; i < now.size(); i++) {
                PAGE.makes[i] = NeoGoggle.output(now.get(i)) != null;
            }
        }
        return PAGE;
    }

    private static GogglePage<ItemStack> page;
    private static Object pageOf;

    private static GogglePage<ItemStack> goggle(Page view) {
        // The page id is compared by reference, not equals. A different first layout drops the old
        // GogglePage so counts are rebuilt for the new page.
        if (pageOf != view.id()) {
            page = null;
        }
        page = QUEUE.page(page, view, NeoRecipes.INDEX, NeoGfx.INSTANCE);
        pageOf = view.id();
        return page;
    }

    // Goggle buttons as {layout, x, y}. Double-buffered: drawn this frame, swapped in
    // render, so clicks test the buttons of the last frame. Clicks check the buttons
    // before the tags.

    private static List<Object[]> drawing = new ArrayList<>();
    private static List<Object[]> drawn = new ArrayList<>();

    /**
     * Whether the layout has an output to follow.
     */
    public static boolean makes(Object layout) {
        return output(layout) != null;
    }

    /**
     * Draws a goggle button at x, y and records it for clicks.
     */
    public static void draw(GuiGraphicsExtractor gg, Object layout, int x, int y, int mx, int my) {
        GoggleDraw.recipeButton(NeoGfx.INSTANCE.on(gg), TEX, x, y, GoggleDraw.inBounds(x, y, mx, my),
        GoggleTint.of(Settings.recipeBuilder, NeoKeys.shift(), NeoKeys.ctrl(), NeoState.queue().isEmpty()));
        // Recorded as {layout, x, y}, the shape recipeButtonAt and places read back with Integer
        // casts.
        drawing.add(new Object[]{layout, x, y});
    }

    private static void press(Screen gui, Object layout, int button, boolean shift, boolean ctrl) {
        NeoTour.RUN.tour.goggled();
        // In builder mode every button goes to the queue. Outside it, only a left click on a
        // recipe with an output does anything.
        if (Settings.recipeBuilder) {
            if (QUEUE.recipeClick(layout, button, shift, ctrl) != GoggleQueue.Click.NONE) {
                sound();
            }
            return;
        }
        ItemStack target = output(layout);
        if (button == 0 && target != null) {
            AnrRoNeo.LOG.info("[anrro] goggle -> follow {}", target.getHoverName().getString());
            // Set the target before closing the screen, because toWorld leaves the recipe view.
            NeoState.setFromGoggle(target, HOST.category(layout));
            NeoBuilder.REAL.opensFor();
            sound();
            toWorld(gui);
            return;
        }
    }

    /**
     * Goggle positions for the recipes on this page, x and y per recipe, -1000 where none.
     */
    private static int[] at = new int[16];

    /**
     * Whether a goggle tip was drawn under the cursor this frame.
     */
    private static boolean tipShown;

    private static int[] places(Page view) {
        int n = view.layouts.size();
        if (at.length < 2 * n) {
            at = new int[2 * n];
        }
        // -1000 marks a recipe with no goggle. The array only ever grows, so it may be longer than
        // 2 * n. Readers must stop at 2 * n.
        java.util.Arrays.fill(at, -1000);
        boolean placed = false;
        for (int i = 0; i < n; i++) {
            if (view.makes[i]) {
                int[] p = viewer().goggleAt(view.layouts.get(i));
                // A null position stops the scan, so recipes after it keep -1000 even if they make
                // something.
                if (p == null) {
                    break;
                }
                at[2 * i] = p[0];
                at[2 * i + 1] = p[1];
                placed = true;
            }
        }
        // With no position from the viewer, fall back to where goggles were drawn last frame. The
        // entry b = {layout, x, y} goes to index i as at[2i] = x, at[2i+1] = y.
        if (placed) {
            return at;
        }
        for (Object[] b : drawn) {
            int i = view.layouts.indexOf(b[0]);
            if (i < 0) {
                continue;
            }
            at[2 * i] = (Integer) b[1];
            at[2 * i + 1] = (Integer) b[2];
        }
        return at;
    }

    private static Object[] recipeButtonAt(int mx, int my) {
        // Returns the first button in draw order that holds the cursor. Overlapping buttons
        // resolve to the earliest drawn.
        for (Object[] b : drawn) {
            if (GoggleDraw.inBounds((Integer) b[1], (Integer) b[2], mx, my)) {
                return b;
            }
        }
        return null;
    }

    private static String categoryUid(Page view) {
        // The category comes from the first layout. An empty page gives null, which hides the
        // exclusion button.
        return view.layouts.isEmpty() ? null : HOST.category(view.layouts.get(0));
    }

    /**
     * Where the ALL-mode exclusion button goes, or null when it isn't visible or can't be
     * placed. It is placed in the viewer area, clear of the screen's taken spots and of the
     * recipe boxes.
     */
    private static int[] exclusionPos(Screen gui, Page view) {
        if (!ExcludeButtonRule.visible(Settings.followMode, Settings.recipeBuilder)
                || categoryUid(view) == null) {
            return null;
        }
        try {
            int[] a = viewer().area(gui);
            if (a == null) {
                return null;
            }
            List<int[]> taken = new ArrayList<>();
            viewer().screenTaken(gui, taken);
            for (Object l : view.layouts) {
                taken.add(viewer().box(l));
                viewer().taken(l, taken);
            }
            // The first four area values are copied into a fresh array, so the rule never changes
            // the viewer's own array. SIZE matches the spot given to the tour for a goggle.
            return ExcludeButtonRule.place(new int[]{a[0], a[1], a[2], a[3]}, a[4], taken, GoggleDraw.SIZE);
        } catch (Throwable t) {
            return null;
        }
    }

    private static void exclusionTooltip(GuiGraphicsExtractor g, Page view, int mx, int my) {
        String uid = categoryUid(view);
        boolean excluded = Settings.isExcluded(uid);
        // Only reached when the exclusion button is placed, which needs a non-empty page, so
        // get(0) exists.
        String title = viewer().title(viewer().category(view.layouts.get(0)));
        List<Component> lines = List.of(
                Component.literal(ExcludeButtonRule.title(excluded, title))
                        .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                Component.literal(excluded
                        ? "Excluded from ALL mode. Click to include again"
                        : "Click to exclude from ALL mode").withStyle(ChatFormatting.GRAY));
        g.setComponentTooltipForNextFrame(Minecraft.getInstance().font, lines, mx, my);
    }

    static void render(ScreenEvent.Render.Post e) {
        // Swap the buffers: drawn becomes what was recorded last frame, and drawing starts empty
        // for this frame. The buffers are swapped before the early return so that leaving the
        // recipe screen empties drawn within two frames.
        List<Object[]> t = drawn;
        drawn = drawing;
        drawing = t;
        drawing.clear();

        Screen gui = e.getScreen();
        if (!Settings.jeiButton || !viewer().recipeScreen(gui)) {
            return;
        }

        NeoGfx g = NeoGfx.INSTANCE.on(e.getGuiGraphics());
        int mx = e.getMouseX();
        int my = e.getMouseY();

        // Above the recipe screen's own buttons and widgets.
        g.push();
        // Lift to z 399 so goggles, tags and tips draw over the recipe screen's own widgets.
        g.translate(0f, 0f, GoggleDraw.PAGE_Z);
        Page shown = page(gui);
        drawOwn(e.getGuiGraphics(), shown, mx, my);
        int[] ex = exclusionPos(gui, shown);
        if (ex != null) {
            GoggleDraw.icon(g,
                    Settings.isExcluded(categoryUid(shown)) ? REMOVE : ADD,
                    ex[0], ex[1], GoggleDraw.inBounds(ex[0], ex[1], mx, my));
        }
        if (Settings.recipeBuilder) {
            GoggleDraw.tags(g, goggle(shown), places(shown), 0f);
        }
        tourSpots(gui, shown);
        Object[] own = recipeButtonAt(mx, my);
        int i = own == null ? -1 : shown.layouts.indexOf(own[0]);
        // Reset every frame. tipShown() reports only the current frame.
        tipShown = i >= 0;
        if (i >= 0) {
            boolean guided = Settings.recipeBuilder;
            GoggleDraw.Tip tip = GoggleDraw.tip(g, guided,
                    guided ? goggle(shown).count(i) : 0,
                    NeoKeys.ctrlName(),
                    NeoState.queue().size(),
                    NeoKeys.capLabel(BuilderKeys.Action.HELP));
            GoggleDraw.tooltip(g, tip, mx, my, gui.width, gui.height);
        }
        if (ex != null && GoggleDraw.inBounds(ex[0], ex[1], mx, my)) {
            exclusionTooltip(e.getGuiGraphics(), shown, mx, my);
        }
        g.pop();
    }

    /**
     * Whether a goggle tip was drawn this frame.
     */
    static boolean tipShown() {
        return tipShown;
    }

    /**
     * Whether gui is a recipe screen the goggles are drawn on.
     */
    static boolean recipePage(Screen gui) {
        return gui != null && Settings.jeiButton && viewer().recipeScreen(gui);
    }

    /**
     * Hand NeoTour the recipe-view rect, and the first goggle's spot when the tour wants it.
     * The viewer call is guarded, because the tour must never break the screen.
     */
    private static void tourSpots(Screen gui, Page shown) {
        if (TourSpots.wanted == null) {
            return;
        }
        try {
            // A failure here is swallowed. The goggle spot below is still offered.
            NeoTour.viewer(viewer().area(gui));
        } catch (Throwable e) {
        }
        if (!TourSpots.wants(Tour.Spot.GOGGLE)) {
            return;
        }
        int[] p = places(shown);
        // Bounded by 2 * size because the array may be longer than this page. The first placed
        // goggle becomes the tour spot.
        for (int i = 0; i + 1 < p.length && i < 2 * shown.layouts.size(); i += 2) {
            if (p[i] != -1000) {
                TourSpots.put(Tour.Spot.GOGGLE, p[i], p[i + 1], GoggleDraw.SIZE, GoggleDraw.SIZE, Util.getMillis());
                return;
            }
        }
    }

    /**
     * The goggle we draw ourselves, beside each recipe it can follow.
     */
    private static void drawOwn(GuiGraphicsExtractor gg, Page shown, int mx, int my) {
        int before = drawing.size();
        for (int i = 0; i < shown.layouts.size(); i++) {
            Object l = shown.layouts.get(i);
            if (shown.makes[i]) {
                int[] at = viewer().goggleAt(l);
                // With hover-only goggles, one is drawn only while the cursor is on its recipe,
                // the goggle, or a queue tag.
                if (at != null && (!viewer().goggleOnHover() || hovered(l, at, mx, my))) {
                    draw(gg, l, at[0], at[1], mx, my);
                }
            }
        }
        // Entries drawn here go straight into drawn, so this frame's own goggles are clickable at
        // once. They are then dropped from drawing, so the next swap in render doesn't carry them
        // a second time.
        for (int i = before; i < drawing.size(); i++) {
            drawn.add(drawing.get(i));
        }
        while (drawing.size() > before) {
            drawing.remove(drawing.size() - 1);
        }
    }

    // When the viewer shows goggles only on hover: the cursor is on the recipe, its goggle or a queue tag.

    private static boolean hovered(Object layout, int[] at, int mx, int my) {
        int[] b = viewer().box(layout);
        // Here && binds tighter than ||. The queue tag test only runs when the queue is non-empty.
        // It uses PAGE, which page(gui) has already set for this screen earlier in render.
        return mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3]
                || GoggleDraw.inBounds(at[0], at[1], mx, my)
                || NeoState.queue().size() > 0
                && GoggleQueue.tagAt(goggle(PAGE), PAGE, places(PAGE), mx, my) >= 0;
    }

    static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        Screen gui = e.getScreen();
        if (!Settings.jeiButton || !viewer().recipeScreen(gui)) {
            return;
        }
        int button = NeoKeys.button(e.getButton());
        if (button < 0) {
            return;
        }
        int mx = (int) e.getMouseX();
        int my = (int) e.getMouseY();
        Page view = page(gui);
        int[] ex = exclusionPos(gui, view);
        // The ALL-mode exclusion button toggles whether this category is excluded from ALL mode.
        if (button == 0 && ex != null && GoggleDraw.inBounds(ex[0], ex[1], mx, my)) {
            String uid = categoryUid(view);
            boolean now = NeoSettings.toggleExcluded(uid);
            AnrRoNeo.LOG.info("[anrro] mechanism {} {} ALL mode", uid, now ? "excluded from" : "included in");
            sound();
            e.setCanceled(true);
            return;
        }
        Object[] own = recipeButtonAt(mx, my);
        if (own != null) {
            press(gui, own[0], button, NeoKeys.shift(), NeoKeys.ctrl());
            e.setCanceled(true);
            return;
        }
        if (Settings.recipeBuilder) {
            int tag = GoggleQueue.tagAt(goggle(view), view, places(view), mx, my);
            if (tag >= 0) {
                // The ctrl modifier is always passed as false when dropping on a tag.
                QUEUE.dropOn(view.layouts.get(tag), ItemQueue.press(button, NeoKeys.shift(), false));
                sound();
                e.setCanceled(true);
            }
        }
    }

    private static void sound() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    /**
     * Closes the recipe viewer and hands back to the world.
     */
    private static void toWorld(Screen gui) {
        try {
            viewer().toWorld(gui);
        } catch (Throwable ignored) {
        }
        // Close whatever screen is still open if the viewer's own close didn't, or if it threw.
        if (Minecraft.getInstance().gui.screen() != null) {
            Minecraft.getInstance().gui.setScreen(null);
        }
    }
}
