// Stand-in for mezz.jei.api.recipe.IRecipeManager: JEI's categories, recipes, catalysts and layouts.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.world.item.ItemStack;

/**
 * Each lookup here offers only limitFocus and get, or item catalysts. JEI's lookups also take type
 * limits and hidden-recipe options.
 */
public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type);

    IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type);

    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe,
            IFocusGroup focusGroup);

    interface IRecipeCategoriesLookup {
        IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> focuses);

        Stream<IRecipeCategory<?>> get();
    }

    interface IRecipeLookup<R> {
        IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> focuses);

        Stream<R> get();
    }

    interface IRecipeCatalystLookup {
        Stream<ItemStack> getItemStack();
    }
}
