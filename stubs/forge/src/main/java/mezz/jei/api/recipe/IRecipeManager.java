// Stand-in for JEI's mezz.jei.api.recipe.IRecipeManager: lookups of categories, recipes and catalysts, and recipe layouts.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.world.item.ItemStack;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <T> IRecipeLookup<T> createRecipeLookup(RecipeType<T> type);

    IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type);

    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe, IFocusGroup focus);

    /** The categories, narrowed by foci. */
    interface IRecipeCategoriesLookup {
        IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> foci);

        Stream<IRecipeCategory<?>> get();
    }

    /** The recipes of one type, narrowed by foci. */
    interface IRecipeLookup<T> {
        IRecipeLookup<T> limitFocus(Collection<? extends IFocus<?>> foci);

        Stream<T> get();
    }

    /** The catalysts of one type. */
    interface IRecipeCatalystLookup {
        Stream<ItemStack> getItemStack();
    }
}
