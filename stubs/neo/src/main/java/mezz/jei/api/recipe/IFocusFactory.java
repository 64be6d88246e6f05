// Stand-in for mezz.jei.api.recipe.IFocusFactory: makes foci and groups of them.
package mezz.jei.api.recipe;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V value);

    IFocusGroup createFocusGroup(Collection<? extends IFocus<?>> focuses);
}
