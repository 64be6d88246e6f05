// Stand-in for mezz.jei.api.recipe.category.IRecipeCategory: a JEI category, its title, icon and size.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();

    Component getTitle();

    /** The category's icon; null when it has none. */
    IDrawable getIcon();

    int getWidth();

    int getHeight();
}
