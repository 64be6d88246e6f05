// Stand-in for JEI's mezz.jei.api.recipe.IFocus: an ingredient in a role that recipes are looked up by.
package mezz.jei.api.recipe;

public interface IFocus<V> {
    RecipeIngredientRole getRole();

    /** The ingredient (plain name). */
    V value();
}
