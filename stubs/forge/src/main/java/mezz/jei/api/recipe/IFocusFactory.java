// Stand-in for JEI's mezz.jei.api.recipe.IFocusFactory: makes foci and focus groups.
package mezz.jei.api.recipe;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient);

    IFocusGroup createFocusGroup(Collection<? extends IFocus<?>> foci);
}
