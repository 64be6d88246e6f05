// Stand-in for JEI's mezz.jei.gui.recipes.IRecipeGuiLogic: the recipe screen's state: what is shown and the paging.
package mezz.jei.gui.recipes;

/**
 * Empty, unlike JEI's.
 */
public interface IRecipeGuiLogic {}
