// Stand-in for JEI's mezz.jei.gui.recipes.RecipesGui: JEI's recipe screen: a panel with a header and a page of layouts.
package mezz.jei.gui.recipes;

import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.elements.IconButton;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipesGui extends Screen {
    // Named as the port's accessor mixin reads them.
    private final RecipeGuiLayouts layouts = new RecipeGuiLayouts();
    private final IRecipeGuiLogic logic;
    private IconButton nextPage;
    private int headerHeight = 25;
    private Screen parentScreen;
    private ImmutableRect2i area = new ImmutableRect2i(0, 0, 0, 0);

    public RecipesGui(IRecipeGuiLogic logic) {
        super(Component.m_237113_("Recipes"));
        this.logic = logic;
    }

    /** The panel's area on screen. */
    public ImmutableRect2i getArea() { return area; }

    /** Opens over the screen that was open, and closes back to it. */
    @Override public void m_7379_() { f_96541_.m_91152_(parentScreen); }
}
