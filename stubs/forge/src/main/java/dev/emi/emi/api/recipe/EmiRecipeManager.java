// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeManager: EMI's recipes by category, output and workstation.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

/**
 * EMI's own interface also looks recipes up by input and by id.
 */
public interface EmiRecipeManager {
    List<EmiRecipeCategory> getCategories();

    List<EmiIngredient> getWorkstations(EmiRecipeCategory category);

    List<EmiRecipe> getRecipes(EmiRecipeCategory category);

    List<EmiRecipe> getRecipesByOutput(EmiStack stack);
}
