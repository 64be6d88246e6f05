// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: the world as the client sees it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /**
     * Takes only the recipes; the game's constructor also takes the connection, level data and
     * dimension.
     */
    public ClientLevel(RecipeManager recipes) { super(true, recipes); }
}
