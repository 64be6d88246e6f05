// Stand-in for JEI's mezz.jei.gui.recipes.RecipeGuiLayouts: the recipe layouts on the recipe screen's current page.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;

public class RecipeGuiLayouts {
    // Named as the port's accessor mixin reads it.
    private final List<IRecipeLayoutWithButtons<?>> recipeLayoutsWithButtons = new ArrayList<>();

    public RecipeGuiLayouts() {}

    /** Shows these layouts (plain name). */
    public void set(List<? extends IRecipeLayoutWithButtons<?>> layouts) {
        recipeLayoutsWithButtons.clear();
        recipeLayoutsWithButtons.addAll(layouts);
    }
}
