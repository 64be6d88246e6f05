// Stand-in for Forge 47's net.minecraftforge.client.event.RecipesUpdatedEvent: the client received a new set of recipes.
package net.minecraftforge.client.event;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.eventbus.api.Event;

public class RecipesUpdatedEvent extends Event {
    private final RecipeManager recipes;

    public RecipesUpdatedEvent(RecipeManager recipes) { this.recipes = recipes; }

    public RecipeManager getRecipeManager() { return recipes; }
}
