// Stand-in for EMI's dev.emi.emi.runtime.EmiReloadManager: EMI's loading of the game's recipes, and whether it has finished.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.registry.EmiRecipeFiller;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.crafting.Recipe;

public final class EmiReloadManager {
    private EmiReloadManager() {}

    private static volatile boolean loaded;

    /** Drops the loaded recipes, as a reload starts (plain name: the game's loading calls it). */
    public static void unload() { loaded = false; }

    /** Loads the game's recipes and the crafting table's recipe handler, and is loaded (plain name: the game's loading calls it). */
    public static void reload(Collection<Recipe<?>> all) {
        // Builds at once, on the calling thread, from the recipes passed in, where EMI runs its
        // reload on a worker thread.
        EmiApi.set(new EmiGameRecipes(all));
        EmiRecipeHandler<CraftingMenu> crafting = r -> r.getCategory() == VanillaEmiRecipeCategories.CRAFTING;
        EmiRecipeFiller.handlers.put(CraftingMenu.TYPE, List.of(crafting));
        loaded = true;
    }

    public static boolean isLoaded() { return loaded; }
}
