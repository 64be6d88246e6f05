// Stand-in for mezz.jei.gui.recipes.RecipesGui: JEI's recipe screen.
package mezz.jei.gui.recipes;

import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.elements.IconButton;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipesGui extends Screen {
    private final RecipeGuiLayouts layouts = new RecipeGuiLayouts();
    private final IRecipeGuiLogic logic;
    private IconButton nextPage;
    private int headerHeight;
    private Screen parentScreen;
    private ImmutableRect2i area = new ImmutableRect2i(0, 0, 0, 0);

    public RecipesGui(IRecipeGuiLogic logic) {
        super(Component.translatable("gui.jei.recipes"));
        this.logic = logic;
    }

    /** The screen's panel. */
    public ImmutableRect2i getArea() { return area; }
}
