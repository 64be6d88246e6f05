// Stand-in for net.minecraft.client.gui.screens.inventory.FurnaceScreen: a furnace's screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.FurnaceMenu;

/**
 * Draws no flame or cooking progress arrow.
 */
public class FurnaceScreen extends AbstractRecipeBookScreen<FurnaceMenu> {
    public FurnaceScreen(FurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, new RecipeBookComponent<>(menu), inventory, title);
    }

    @Override protected int[] getRecipeBookButtonPosition() { return new int[] {leftPos + 20, height / 2 - 49}; }
}
