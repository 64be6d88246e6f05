// Stand-in for mezz.jei.api.recipe.RecipeIngredientRole: whether a slot is put in or comes out.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT
}
