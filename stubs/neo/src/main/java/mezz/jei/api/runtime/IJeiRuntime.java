// Stand-in for mezz.jei.api.runtime.IJeiRuntime: JEI once it runs.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;

/**
 * Declares only five of the real JEI runtime's getters, which also offers getIngredientManager.
 */
public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IRecipeTransferManager getRecipeTransferManager();

    IRecipesGui getRecipesGui();

    IIngredientListOverlay getIngredientListOverlay();

    IJeiHelpers getJeiHelpers();
}
