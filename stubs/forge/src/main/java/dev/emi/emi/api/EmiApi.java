// Stand-in for EMI's dev.emi.emi.api.EmiApi: EMI's entry points: its recipes, its search box, and showing recipes.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.function.Consumer;

public final class EmiApi {
    private EmiApi() {}

    private static volatile EmiRecipeManager recipes;
    private static volatile boolean searchFocused;
    private static volatile Consumer<EmiIngredient> display = i -> {};

    /** Sets what EMI runs with (plain name: EMI's loading calls it). */
    public static void set(EmiRecipeManager manager, Consumer<EmiIngredient> displayRecipes) {
        recipes = manager;
        display = displayRecipes;
    }

    /** Sets whether the search box takes the keys (plain name). */
    public static void searchFocused(boolean focused) { searchFocused = focused; }

    public static EmiRecipeManager getRecipeManager() { return recipes; }

    public static boolean isSearchFocused() { return searchFocused; }

    /** Opens the recipe screen on the recipes making the stack. */
    public static void displayRecipes(EmiIngredient stack) { display.accept(stack); }
}
