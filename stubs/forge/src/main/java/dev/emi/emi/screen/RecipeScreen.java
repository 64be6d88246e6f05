// Stand-in for EMI's dev.emi.emi.screen.RecipeScreen: EMI's recipe screen: a panel showing a page of recipe groups, each with its recipe buttons, and EMI's search box.
package dev.emi.emi.screen;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.runtime.EmiReloadManager;
import dev.emi.emi.widget.RecipeButtonWidget;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The recipes making a stack, a category at a time, as many to a page as fit the panel; the
 * arrows in the header turn the pages through every category. Each group holds its recipe's
 * widgets and, right of the recipe, a recipe button. Closing goes back to the screen it opened over.
 */
public class RecipeScreen extends Screen {
    /** The screen it was opened over, closed back to. */
    public Screen old;
    // Named as the port reads it by reflection.
    private final List<WidgetGroup> currentPage = new ArrayList<>();
    private Bounds bounds = new Bounds(0, 0, 0, 0);
    /** The recipes shown, by category. */
    private final List<List<EmiRecipe>> recipes;
    private int at, pages;
    private EditBox search;

    private RecipeScreen(Screen old, List<List<EmiRecipe>> recipes) {
        super(Component.m_237113_("Recipes"));
        this.old = old;
        this.recipes = recipes;
    }

    /** Opens over the open screen on the recipes making the stack, unless EMI is loading or none do (plain name: EmiApi calls it). */
    public static void open(EmiIngredient stack) {
        EmiRecipeManager m = EmiApi.getRecipeManager();
        if (m == null || !EmiReloadManager.isLoaded()) return;
        Set<EmiRecipe> making = new LinkedHashSet<>();
        for (EmiStack s : stack.getEmiStacks()) making.addAll(m.getRecipesByOutput(s));
        List<List<EmiRecipe>> by = new ArrayList<>();
        for (EmiRecipeCategory c : m.getCategories()) {
            List<EmiRecipe> of = making.stream().filter(r -> r.getCategory() == c).toList();
            if (!of.isEmpty()) by.add(of);
        }
        if (by.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new RecipeScreen(mc.f_91080_ instanceof RecipeScreen r ? r.old : mc.f_91080_, by));
    }

    /** The panel's area on screen. */
    public Bounds getBounds() { return bounds; }

    /** Whether its search box takes the keys (plain name). */
    public boolean searching() { return search != null && search.m_93696_(); }

    private int per(List<EmiRecipe> of) {
        return Math.max(1, (bounds.height() - 32) / (of.get(0).getDisplayHeight() + 12));
    }

    @Override protected void m_7856_() {
        bounds = new Bounds((f_96543_ - 200) / 2, 10, 200, f_96544_ - 40);
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turn(-1)).m_252987_(bounds.x() + 4, bounds.y() + 4, 12, 12).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turn(1))
                .m_252987_(bounds.x() + bounds.width() - 16, bounds.y() + 4, 12, 12).m_253136_());
        String text = search == null ? "" : search.value();
        // The search box sits on this screen itself, where EMI's search box belongs to its overlay
        // at the bottom of the screen rather than to the recipe screen.
        search = m_142416_(new EditBox(f_96547_, f_96543_ / 2 - 80, f_96544_ - 24, 160, 16, Component.m_237113_("Search")));
        search.m_94144_(text);
        pages = 0;
        // Pages are counted across every category in one run, where EMI gives each category a tab
        // and pages within it; e.g. 5 crafting recipes at 3 a page and 2 smelting at 2 a page give
        // pages 1 to 2 for crafting and page 3 for smelting.
        for (List<EmiRecipe> of : recipes) pages += (of.size() + per(of) - 1) / per(of);
        at = Math.floorMod(at, pages);
        currentPage.clear();
        int p = at;
        for (List<EmiRecipe> of : recipes) {
            int n = (of.size() + per(of) - 1) / per(of);
            if (p >= n) {
                p -= n;
                continue;
            }
            int y = bounds.y() + 28;
            for (EmiRecipe r : of.subList(p * per(of), Math.min(of.size(), (p + 1) * per(of)))) {
                int w = r.getDisplayWidth(), h = r.getDisplayHeight();
                WidgetGroup g = new WidgetGroup(r, bounds.x() + (bounds.width() - w) / 2 - 8, y, w, h);
                r.addWidgets(g);
                // One plain button per recipe, where EMI puts several recipe buttons, such as fill
                // and favorite, down the recipe's right side.
                g.add(new RecipeButtonWidget(w + 4, 0));
                currentPage.add(g);
                y += h + 12;
            }
            break;
        }
    }

    private void turn(int by) {
        at += by;
        m_232761_();
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        int x = bounds.x(), y = bounds.y();
        g.m_280509_(x, y, x + bounds.width(), y + bounds.height(), 0xFF2B2B2B);
        WidgetGroup first = currentPage.isEmpty() ? null : currentPage.get(0);
        if (first != null) g.m_280653_(f_96547_, first.recipe.getCategory().getName(), x + bounds.width() / 2, y + 4, 0xFFFFFFFF);
        g.m_280137_(f_96547_, (at + 1) + "/" + pages, x + bounds.width() / 2, y + 15, 0xFFA0A0A0);
        super.m_88315_(g, mx, my, partial);
        for (WidgetGroup wg : currentPage) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(wg.x(), wg.y(), 0);
            for (Widget w : wg.widgets) w.m_88315_(g, mx - wg.x(), my - wg.y(), partial);
            g.m_280168_().m_85849_();
        }
    }

    /** A press outside the search box takes its focus away. */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!search.inside(mx, my)) m_7522_(null);
        return super.m_6375_(mx, my, button);
    }

    @Override public void m_7379_() { f_96541_.m_91152_(old); }
}
