// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's own inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

/**
 * The player's model is not drawn here.
 */
public class InventoryScreen extends AbstractRecipeBookScreen<RecipeBookMenu> {
    public InventoryScreen(RecipeBookMenu menu, Inventory inventory) {
        super(menu, new RecipeBookComponent<>(menu), inventory, Component.translatable("container.crafting"));
    }

    @Override protected int[] getRecipeBookButtonPosition() { return new int[] {leftPos + 104, height / 2 - 22}; }
}
