// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferHandler: moves a recipe's ingredients into a menu.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferHandler<C, R> {}
