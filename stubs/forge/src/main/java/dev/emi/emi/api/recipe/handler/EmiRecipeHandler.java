// Stand-in for EMI's dev.emi.emi.api.recipe.handler.EmiRecipeHandler: fills a menu with a recipe's ingredients.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiRecipe;

public interface EmiRecipeHandler<T> {
    boolean supportsRecipe(EmiRecipe recipe);
}
