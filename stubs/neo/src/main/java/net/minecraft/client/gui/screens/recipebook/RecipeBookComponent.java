// Stand-in for net.minecraft.client.gui.screens.recipebook.RecipeBookComponent: the recipe book beside a menu.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.inventory.RecipeBookMenu;

public class RecipeBookComponent<T extends RecipeBookMenu> {
    private final T menu;
    private final RecipeBookPage recipeBookPage = new RecipeBookPage();
    private EditBox searchBox;
    private boolean visible;

    public RecipeBookComponent(T menu) {
        this.menu = menu;
    }

    public boolean isVisible() { return visible; }
}
