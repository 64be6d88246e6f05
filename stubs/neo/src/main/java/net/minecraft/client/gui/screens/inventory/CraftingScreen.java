// Stand-in for net.minecraft.client.gui.screens.inventory.CraftingScreen: the crafting table's screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractRecipeBookScreen<CraftingMenu> {
    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, new RecipeBookComponent<>(menu), inventory, title);
    }

    /**
     * The real method returns a ScreenPosition at this same place, where this stub returns an int
     * pair.
     */
    @Override protected int[] getRecipeBookButtonPosition() { return new int[] {leftPos + 5, height / 2 - 49}; }
}
