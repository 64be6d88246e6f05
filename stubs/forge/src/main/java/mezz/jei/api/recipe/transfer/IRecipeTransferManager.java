// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferManager: the transfer handler for a menu and category.
package mezz.jei.api.recipe.transfer;

import java.util.Optional;

import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferManager {
    <C extends AbstractContainerMenu, R> Optional<IRecipeTransferHandler<C, R>> getRecipeTransferHandler(C container, IRecipeCategory<R> category);
}
