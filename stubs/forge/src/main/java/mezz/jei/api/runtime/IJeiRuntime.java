// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime: what a running JEI hands its plugins.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;

/**
 * Declares five getters; JEI's runtime also has getIngredientManager.
 */
public interface IJeiRuntime {
    IJeiHelpers getJeiHelpers();

    IRecipeManager getRecipeManager();

    IRecipeTransferManager getRecipeTransferManager();

    IIngredientListOverlay getIngredientListOverlay();

    IRecipesGui getRecipesGui();
}
