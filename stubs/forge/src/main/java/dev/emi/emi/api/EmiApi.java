// Stand-in for EMI's dev.emi.emi.api.EmiApi: EMI's entry points: its recipes, its search box, and showing recipes.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.screen.RecipeScreen;

import net.minecraft.client.Minecraft;

public final class EmiApi {
    private EmiApi() {}

    private static volatile EmiRecipeManager recipes;

    /** Sets the recipes EMI runs with (plain name: EMI's loading calls it). */
    public static void set(EmiRecipeManager manager) { recipes = manager; }

    public static EmiRecipeManager getRecipeManager() { return recipes; }

    /** Whether the search box of EMI's recipe screen takes the keys. */
    public static boolean isSearchFocused() {
        // Checks only the recipe screen's search, whereas EMI reports its sidebar search box,
        // which is shown on other screens too.
        return Minecraft.m_91087_().f_91080_ instanceof RecipeScreen s && s.searching();
    }

    /** Opens the recipe screen on the recipes making the stack. */
    public static void displayRecipes(EmiIngredient stack) { RecipeScreen.open(stack); }
}
