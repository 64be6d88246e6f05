// Stand-in for JEI's mezz.jei.gui.recipes.RecipesGui: JEI's recipe screen: a panel with a header and a page of layouts, each with its recipe buttons, and the ingredient list's search box.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.buttons.IButtonState;
import mezz.jei.api.gui.buttons.IIconButtonController;
import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.elements.IconButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

/**
 * The recipes matching the foci, a category at a time, as many to a page as fit the panel; the
 * arrows in the header turn the pages through every category. Beside each layout stand the
 * buttons the registered factories made for it. Closing goes back to the screen it opened over.
 */
public class RecipesGui extends Screen {
    // Named as the port's accessor mixin reads them.
    private final RecipeGuiLayouts layouts = new RecipeGuiLayouts();
    private final IRecipeGuiLogic logic;
    private IconButton nextPage;
    private int headerHeight = 25;
    private Screen parentScreen;
    private ImmutableRect2i area = new ImmutableRect2i(0, 0, 0, 0);
    private final List<IRecipeButtonControllerFactory> factories;
    private EditBox search;
    /** The layouts shown, with their buttons. */
    private List<LayoutWithButtons<?>> shown = List.of();

    private RecipesGui(IRecipeGuiLogic logic, List<IRecipeButtonControllerFactory> factories, Screen parent) {
        super(Component.m_237113_("Recipes"));
        this.logic = logic;
        this.factories = factories;
        this.parentScreen = parent;
    }

    /** Opens the screen on the recipes matching the foci over the open screen, unless none match (plain name: JEI's IRecipesGui calls it). */
    public static void show(IRecipeManager manager, List<IRecipeButtonControllerFactory> factories, List<IFocus<?>> foci) {
        Logic logic = new Logic(manager, foci);
        if (!logic.any()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Each call builds a new screen and keeps only the first screen beneath it, so there is no
        // history to step back through; JEI reuses one recipe screen and records past foci for its
        // back key.
        Screen parent = mc.f_91080_ instanceof RecipesGui open ? open.parentScreen : mc.f_91080_;
        mc.m_91152_(new RecipesGui(logic, factories, parent));
    }

    /** The panel's area on screen. */
    public ImmutableRect2i getArea() { return area; }

    /** Whether the ingredient list's search box takes the keys (plain name). */
    public boolean searching() { return search != null && search.m_93696_(); }

    @Override protected void m_7856_() {
        area = new ImmutableRect2i((f_96543_ - 196) / 2, 16, 196, f_96544_ - 48);
        Logic l = (Logic) logic;
        // These two arrows step through the pages of all categories in one run; JEI has one pair
        // of arrows for pages within a category and another for switching categories.
        m_142416_(new IconButton(area.getX() + 4, area.getY() + 6, 13, 13, Component.m_237113_("<"), b -> turn(-1)));
        nextPage = m_142416_(new IconButton(area.getX() + area.getWidth() - 17, area.getY() + 6, 13, 13,
                Component.m_237113_(">"), b -> turn(1)));
        String text = search == null ? "" : search.value();
        // JEI keeps its search box in the ingredient list overlay, beside any screen; here the
        // recipe screen owns it and rebuilds it on each init, carrying the text over.
        search = m_142416_(new EditBox(f_96547_, f_96543_ - 110, f_96544_ - 22, 100, 16, Component.m_237113_("Search")));
        search.m_94144_(text);
        shown = new ArrayList<>();
        List<Object> page = l.page(area.getHeight() - headerHeight - 8);
        IRecipeCategory<?> c = l.category;
        int y = area.getY() + headerHeight + 8, x = area.getX() + (area.getWidth() - c.getWidth()) / 2 - 8;
        for (Object recipe : page) {
            shown.add(layout(c, recipe, x, y, l.focus));
            y += c.getHeight() + 12;
        }
        layouts.set(shown);
    }

    @SuppressWarnings("unchecked")
    private <R> LayoutWithButtons<R> layout(IRecipeCategory<R> c, Object recipe, int x, int y, IFocusGroup focus) {
        IRecipeLayoutDrawable<R> d = ((Logic) logic).manager.createRecipeLayoutDrawable(c, (R) recipe, focus).orElseThrow();
        d.setPosition(x, y);
        LayoutWithButtons<R> l = new LayoutWithButtons<>(d);
        for (IRecipeButtonControllerFactory f : factories) {
            IIconButtonController controller = f.create(d);
            RecipeButton b = new RecipeButton(controller, d.getSideButtonArea(l.buttons.size()));
            controller.initState(b);
            l.buttons.add(b);
        }
        return l;
    }

    private void turn(int by) {
        ((Logic) logic).turn(by);
        m_232761_();
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        int x = area.getX(), y = area.getY();
        g.m_280509_(x, y, x + area.getWidth(), y + area.getHeight(), 0xFFC6C6C6);
        g.m_280509_(x, y, x + area.getWidth(), y + headerHeight, 0xFF8B8B8B);
        Logic l = (Logic) logic;
        g.m_280653_(f_96547_, l.category.getTitle(), x + area.getWidth() / 2, y + 4, 0xFFFFFFFF);
        g.m_280137_(f_96547_, (l.at + 1) + "/" + l.pages, x + area.getWidth() / 2, y + 14, 0xFFFFFFFF);
        super.m_88315_(g, mx, my, partial);
        for (LayoutWithButtons<?> lb : shown) {
            lb.layout.drawRecipe(g, mx, my);
            for (RecipeButton b : lb.buttons) {
                b.controller.updateState(b);
                if (!b.visible) continue;
                Rect2i r = b.area;
                g.m_280509_(r.m_110085_(), r.m_110086_(), r.m_110085_() + 13, r.m_110086_() + 13, 0xFF6F6F6F);
                if (b.icon != null) b.icon.draw(g, r.m_110085_(), r.m_110086_());
                b.controller.drawExtras(g, r, mx, my, partial);
            }
        }
    }

    /** A press on a shown recipe button goes to its controller; one outside the search box takes its focus away. */
    @Override public boolean m_6375_(double mx, double my, int button) {
        for (LayoutWithButtons<?> lb : shown) {
            for (RecipeButton b : lb.buttons) {
                Rect2i r = b.area;
                boolean on = mx >= r.m_110085_() && my >= r.m_110086_() && mx < r.m_110085_() + 13 && my < r.m_110086_() + 13;
                if (b.visible && on && b.controller.onPress(new IJeiUserInput() {})) return true;
            }
        }
        if (!search.inside(mx, my)) m_7522_(null);
        return super.m_6375_(mx, my, button);
    }

    /** Opens over the screen that was open, and closes back to it. */
    @Override public void m_7379_() { f_96541_.m_91152_(parentScreen); }

    /** What is shown: the foci, the pages of recipes of each category matching them, and the page at. */
    private static final class Logic implements IRecipeGuiLogic {
        final IRecipeManager manager;
        final IFocusGroup focus;
        private final List<IRecipeCategory<?>> categories;
        private final List<List<Object>> recipes = new ArrayList<>();
        int at, pages;
        IRecipeCategory<?> category;

        Logic(IRecipeManager manager, List<IFocus<?>> foci) {
            this.manager = manager;
            this.focus = () -> foci;
            categories = manager.createRecipeCategoryLookup().limitFocus(foci).get().toList();
            for (IRecipeCategory<?> c : categories)
                recipes.add(new ArrayList<>(manager.createRecipeLookup(c.getRecipeType()).limitFocus(foci).get().toList()));
        }

        boolean any() { return !categories.isEmpty(); }

        private int per(int i, int height) { return Math.max(1, height / (categories.get(i).getHeight() + 12)); }

        private int pagesOf(int i, int height) { return (recipes.get(i).size() + per(i, height) - 1) / per(i, height); }

        /** The recipes on the page at, for a panel of the height, and their category; counts the pages. */
        List<Object> page(int height) {
            pages = 0;
            for (int i = 0; i < categories.size(); i++) pages += pagesOf(i, height);
            at = Math.min(at, pages - 1);
            int p = at;
            for (int i = 0; ; i++) {
                int n = pagesOf(i, height);
                if (p < n) {
                    category = categories.get(i);
                    List<Object> all = recipes.get(i);
                    return all.subList(p * per(i, height), Math.min(all.size(), (p + 1) * per(i, height)));
                }
                p -= n;
            }
        }

        /** Turns by pages, round through the first and last. */
        void turn(int by) { at = Math.floorMod(at + by, Math.max(1, pages)); }
    }

    /** A shown layout and its buttons. */
    private static final class LayoutWithButtons<R> implements IRecipeLayoutWithButtons<R> {
        final IRecipeLayoutDrawable<R> layout;
        final List<RecipeButton> buttons = new ArrayList<>();

        LayoutWithButtons(IRecipeLayoutDrawable<R> layout) { this.layout = layout; }

        @Override public IRecipeLayoutDrawable<R> getRecipeLayout() { return layout; }
    }

    /** A recipe button: its controller, its area, and the state the controller sets. */
    private static final class RecipeButton implements IButtonState {
        final IIconButtonController controller;
        final Rect2i area;
        IDrawable icon;
        boolean visible = true;

        RecipeButton(IIconButtonController controller, Rect2i area) {
            this.controller = controller;
            this.area = area;
        }

        @Override public void setIcon(IDrawable icon) { this.icon = icon; }

        @Override public void setVisible(boolean visible) { this.visible = visible; }
    }
}
