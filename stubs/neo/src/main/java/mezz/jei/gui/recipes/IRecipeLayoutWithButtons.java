// Stand-in for mezz.jei.gui.recipes.IRecipeLayoutWithButtons: a layout on JEI's recipe screen with its buttons.
package mezz.jei.gui.recipes;

import mezz.jei.api.gui.IRecipeLayoutDrawable;

public interface IRecipeLayoutWithButtons<R> {
    IRecipeLayoutDrawable<R> getRecipeLayout();
}
