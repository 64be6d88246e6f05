// Stand-in for net.minecraft.client.player.LocalPlayer: the player at this client.
package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public ClientRecipeBook getRecipeBook() { return recipeBook; }
}
