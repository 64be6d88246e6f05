// Stand-in for mezz.jei.api.recipe.transfer.IRecipeTransferManager: which menus a category's recipes fill.
package mezz.jei.api.recipe.transfer;

import java.util.Optional;

import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferManager {
    /** The handler that moves the category's recipes into the menu, if one does. */
    Optional<?> getRecipeTransferHandler(AbstractContainerMenu menu, IRecipeCategory<?> category);
}
