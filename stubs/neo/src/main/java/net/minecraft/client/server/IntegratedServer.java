// Stand-in for net.minecraft.client.server.IntegratedServer: the server of a singleplayer world.
package net.minecraft.client.server;

import net.minecraft.world.item.crafting.RecipeManager;

public class IntegratedServer {
    private final RecipeManager recipeManager;

    public IntegratedServer(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public RecipeManager getRecipeManager() { return recipeManager; }
}
