// Stand-in for JEI's mezz.jei.gui.recipes.IRecipeLayoutWithButtons: a shown recipe layout and its buttons.
package mezz.jei.gui.recipes;

import mezz.jei.api.gui.IRecipeLayoutDrawable;

public interface IRecipeLayoutWithButtons<R> {
    IRecipeLayoutDrawable<R> getRecipeLayout();
}
