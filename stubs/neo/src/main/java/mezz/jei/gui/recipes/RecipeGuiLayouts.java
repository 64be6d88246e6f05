// Stand-in for mezz.jei.gui.recipes.RecipeGuiLayouts: the layouts of the recipe screen's open page.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;

public class RecipeGuiLayouts {
    private final List<IRecipeLayoutWithButtons<?>> recipeLayoutsWithButtons = new ArrayList<>();
}
