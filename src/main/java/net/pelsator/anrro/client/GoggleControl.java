/*
 * Routes clicks on recipe layouts in the recipe viewer either into the shared builder queue or
 * onto the overlay target, and raises the matching tutorial events. Clicks arrive through
 * setFromLayouts, recipeButton and clickTag. When Settings.recipeBuilder is on, they go to QUEUE
 * and its result is mapped by of(). Otherwise a left click either hides the overlay or passes the
 * layout's output to target(), which prefers a goal from JEC and falls back to a copy of the
 * stack. HOST gives the queue its view of items, stock, overlay state and screens. worldGuard
 * counts down over guard() calls after toWorld().
 */
package net.pelsator.anrro.client;

import java.util.Collections;
import java.util.List;

import mezz.jei.gui.recipes.RecipesGui;

import net.pelsator.anrro.AnrConfig;
import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.builder.BuilderHud;
import net.pelsator.anrro.builder.BuilderTour;
import net.pelsator.anrro.drill.GoggleHost;
import net.pelsator.anrro.drill.GogglePage;
import net.pelsator.anrro.drill.GoggleQueue;
import net.pelsator.anrro.drill.GoggleRule;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.JecRule;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.jec.Jec;
import net.pelsator.anrro.recipe.Node;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.item.ItemStack;

final class GoggleControl
{
    /**
     * Page from the last page(layouts) call; it is passed back to QUEUE.page with the new view,
     * and the result replaces it, so clickTag works on the page rebuilt for the same layouts.
     */
    private static GogglePage<ItemStack> page;


    private GoggleControl()
    {
    }

    static GogglePage<ItemStack> page(List<?> layouts)
    {
        JeiGoggle.Page view = JeiGoggle.page(layouts);
        page = QUEUE.page(page, view, JeiShapes.INDEX, Gfx112.INSTANCE);
        return page;
    }

    /**
     * Adapter through which GoggleQueue reaches client state: layouts are read through JeiGoggle,
     * stock through GuidedHud, the queue and target through OverlayState, and builder choices
     * through BuilderHud. It must be declared before QUEUE, because static fields are set in
     * source order and QUEUE's constructor receives it.
     */
    private static final GoggleHost<ItemStack> HOST = new GoggleHost<ItemStack>()
    {
        @Override
        public Items<ItemStack> items()
        {
            return JeiShapes.INDEX;
        }

        @Override
        public ItemStack output(Object layout)
        {
            return JeiGoggle.output(layout);
        }

        @Override
        public String signature(Object layout, ItemStack item)
        {
            return JeiGoggle.signature(layout, item);
        }

        @Override
        public String category(Object layout)
        {
            return JeiGoggle.categoryUid(layout);
        }

        @Override
        public String name(ItemStack item)
        {
            return item.func_82833_r();
        }

        @Override
        public ItemQueue<ItemStack> queue()
        {
            return OverlayState.queue();
        }

        @Override
        public long stock(ItemStack item, Object key, String recipe)
        {
            return GuidedHud.stock(item, key, recipe);
        }

        @Override
        public void queueChanged()
        {
            OverlayState.queueChanged();
        }

        @Override
        public void clearTarget()
        {
            // Clearing the target drops both the overlay and the builder HUD, so neither is left
            // showing an item the other has dropped.
            OverlayState.clear();
            BuilderHud.clear();
        }

        @Override
        public boolean isTarget(ItemStack item)
        {
            return OverlayState.isTarget(item);
        }

        @Override
        public String targetCategory()
        {
            return OverlayState.targetCategory();
        }

        @Override
        public void target(ItemStack item, String category)
        {
            GoggleControl.target(item, category, true);
        }

        @Override
        public void preselect(ItemStack item, String category)
        {
            BuilderHud.preselect(item, category);
        }

        @Override
        public boolean opensFor(ItemStack item, String category)
        {
            return BuilderHud.opensFor(item, category);
        }

        @Override
        public void tutorial(Guide.Event e)
        {
            Tutorial.on(e);
        }

        @Override
        public Object screen()
        {
            return Minecraft.func_71410_x().field_71462_r;
        }

        @Override
        public boolean queueScreen(Object screen)
        {
            // Only the recipe viewer's screen and the player inventory count as screens where the
            // queue applies.
            return screen instanceof RecipesGui
                    || screen instanceof GuiInventory;
        }

        @Override
        public void info(String message)
        {
            // The logger may be null; messages are then dropped rather than throwing.
            if (AnrRo.logger != null)
            {
                AnrRo.logger.info(message);
            }
        }
    };
    static final GoggleQueue<ItemStack> QUEUE =
            new GoggleQueue<ItemStack>(HOST);
    /**
     * Number of guard() calls left in which an open screen may still be closed; zero or less makes
     * guard() do nothing.
     */
    static int worldGuard;

    public static boolean cardOver(GuiScreen gui)
    {
        return QUEUE.cardOver(gui);
    }

    static JeiGoggle.Click of(GoggleQueue.Click c)
    {
        if (c == null) return null;
        // A null result stays null; QUEUED maps to QUEUED, and every other queue result is
        // reported as NONE.
        return c == GoggleQueue.Click.QUEUED
                ? JeiGoggle.Click.QUEUED : JeiGoggle.Click.NONE;
    }

    public static void toWorld()
    {
        // The first check runs at once, so guard() has five passes in all: this one at 5, then
        // four later calls at 4 to 1, after which the counter is 0.
        worldGuard = 5;
        GoggleControl.guard();
    }

    public static void guard()
    {
        if (worldGuard <= 0) return;
        Minecraft mc = Minecraft.func_71410_x();
        // The screen is closed only when GoggleRule agrees for this count and screen state and a
        // player exists; the counter drops on every pass, whether or not a screen was closed.
        if (GoggleRule.closeAgain(worldGuard, mc.field_71462_r != null)
                && mc.field_71439_g != null)
        {
            if (AnrRo.logger != null)
            {
                AnrRo.logger.info("[anrro] goggle -> closing {} to the world",
                        mc.field_71462_r.getClass().getSimpleName());
            }
            mc.field_71439_g.func_71053_j();
        }
        worldGuard--;
    }

    /**
     * Treated as a plain left click with no modifier keys.
     */
    public static JeiGoggle.Click setFromLayouts(List<?> layouts)
    {
        return GoggleControl.setFromLayouts(layouts, 0, false, false);
    }

    public static JeiGoggle.Click setFromLayouts(List<?> layouts, int button,
            boolean shift, boolean ctrl)
    {
        ItemStack target = JeiGoggle.output(layouts);
        // Layouts with no output item change nothing.
        if (target == null) return JeiGoggle.Click.NONE;
        String catUid = JeiGoggle.categoryUid(layouts);
        // With the builder on, the click goes to the queue.
        if (Settings.recipeBuilder)
        {
            return GoggleControl.of(QUEUE.click(
                    layouts, target, catUid, button, shift, ctrl, 0, false));
        }
        // Otherwise only a left click sets the overlay.
        if (button != 0)
        {
            return JeiGoggle.Click.NONE;
        }
        // With no overlay data, every left click targets. Otherwise GoggleRule weighs whether the
        // item is already the target, the old and new categories, and whether the overlay is
        // visible.
        GoggleRule.Action act = OverlayState.hasData()
                ? GoggleRule.click(Settings.recipeBuilder,
                        OverlayState.isTarget(target),
                        OverlayState.targetCategory(), catUid,
                        !OverlayState.isHidden())
                : GoggleRule.Action.TARGET;
        if (act == GoggleRule.Action.HIDE)
        {
            OverlayState.dismiss();
            Tutorial.on(Guide.Event.WALK_HIDDEN);
            if (AnrRo.logger != null)
            {
                AnrRo.logger.info("[anrro] goggle -> hide {}", target.func_82833_r());
            }
        }
        else
        {
            GoggleControl.target(target, catUid, true);
            boolean builds = Settings.recipeBuilder
                    && BuilderHud.opensFor(target, catUid);
            Tutorial.on(builds
                    ? Guide.Event.GOGGLE_BUILD : Guide.Event.GOGGLE_WALK);
        }
        // Both hiding and targeting report SET_OVERLAY.
        return JeiGoggle.Click.SET_OVERLAY;
    }

    public static JeiGoggle.Click recipeButton(List<?> layouts, int i,
            int button, boolean shift, boolean ctrl)
    {
        // The tour is told of every recipe button press, before the press is routed.
        BuilderTour.goggled();
        if (Settings.recipeBuilder)
        {
            return GoggleControl.of(QUEUE.recipeClick(
                    layouts.get(i), button, shift, ctrl));
        }
        // Without the builder, only layout i is passed on, wrapped in a one-element list, so its
        // own output and category decide the click. i must be a valid index into layouts.
        return GoggleControl.setFromLayouts(
                Collections.singletonList(layouts.get(i)), button, shift, ctrl);
    }

    public static boolean clickTag(net.minecraft.client.Minecraft mc,
            List<?> layouts, int mx, int my, int button)
    {
        if (!Settings.recipeBuilder) return false;
        // Refreshes the cached page for these layouts, then looks for a tag under the cursor; a
        // negative index means none was hit, and the click is left to others.
        int i = GoggleQueue.tagAt(GoggleControl.page(layouts),
                JeiGoggle.page(layouts), JeiGoggle.places(layouts), mx, my);
        if (i < 0) return false;
        QUEUE.dropOn(layouts.get(i),
                ItemQueue.press(button, GuiScreen.func_146272_n(), false));
        return true;
    }

    public static void select(ItemStack item, String catUid)
    {
        target(item, catUid, true);
    }

    public static void retarget()
    {
        // Reruns targeting for the current target with select false, so an existing JEC goal can
        // be kept; an empty stored item stops here.
        ItemStack item = OverlayState.targetItem();
        if (item.func_190926_b()) return;
        target(item, OverlayState.targetCategory(), false);
        if (AnrRo.logger != null)
        {
            AnrRo.logger.info("[anrro] settings changed -> recalculated {}",
                    item.func_82833_r());
        }
    }

    static void target(ItemStack item, String catUid, boolean select)
    {
        boolean jecOn = AnrConfig.jecActive();
        // JEC is asked about the item only when it is active.
        boolean jecHas = jecOn && Jec.hasRecipe(Node.ofStack(item));
        // With JEC active and holding a recipe for the item, JEC picks the goal.
        if (JecRule.goggleWalk(jecOn, jecHas) == JecRule.Walk.JEC_TREE)
        {
            // JEC's cache is cleared before either JEC path below reads from it.
            Jec.clearCache();
            // On a recalculation rather than a fresh selection, an existing goal outside JEI mode
            // is kept and only its category is updated, instead of asking JEC to select again.
            if (!select && !OverlayState.isJeiMode()
                    && OverlayState.getGoal() != null)
            {
                OverlayState.setFromGoggleJec(OverlayState.getGoal(), catUid);
                return;
            }
            // If JEC selects no goal, control falls through to targeting the stack itself.
            if (GoggleControl.selectOnJec(item, catUid))
            {
                if (AnrRo.logger != null)
                {
                    AnrRo.logger.info(
                            "[anrro] goggle -> selected on JEC {}",
                            item.func_82833_r());
                }
                return;
            }
        }
        // No JEC goal: a copy of the stack itself becomes the target.
        OverlayState.setFromGoggle(item.func_77946_l(), catUid);
        if (AnrRo.logger != null)
        {
            AnrRo.logger.info("[anrro] goggle -> overlay {} (category {})",
                    item.func_82833_r(), catUid);
        }
    }

    /** Sets the overlay to the goal JEC selects for the item. Returns false
     *  when JEC selects none. */
    static boolean selectOnJec(ItemStack target, String catUid)
    {
        Node goal = Jec.select(target);
        if (goal == null)
        {
            return false;
        }
        OverlayState.setFromGoggleJec(goal, catUid);
        return true;
    }
}
