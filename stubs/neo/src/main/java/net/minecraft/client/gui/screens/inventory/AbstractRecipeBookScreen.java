// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen: a container screen with a recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

public abstract class AbstractRecipeBookScreen<T extends RecipeBookMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Inventory inventory,
            Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBookComponent;
    }
}
