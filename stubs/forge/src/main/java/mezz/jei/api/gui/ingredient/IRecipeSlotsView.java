// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView: a layout's slots.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role);
}
