// Stand-in for mezz.jei.gui.recipes.IRecipeGuiLogic: what JEI's recipe screen is showing, and paging through it.
package mezz.jei.gui.recipes;

public interface IRecipeGuiLogic {
}
