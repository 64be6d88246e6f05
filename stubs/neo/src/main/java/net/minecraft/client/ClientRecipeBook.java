// Stand-in for net.minecraft.client.ClientRecipeBook: the recipes the player's book shows, grouped.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;

public class ClientRecipeBook {
    private final List<RecipeCollection> collections = new ArrayList<>();

    /** The groups, live: the server's entries are added here as they arrive. */
    public List<RecipeCollection> getCollections() { return collections; }
}
