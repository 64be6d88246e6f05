// Stand-in for net.minecraft.world.inventory.RecipeBookMenu: a menu with a recipe book.
package net.minecraft.world.inventory;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(int containerId) {
        super(containerId);
    }

    public abstract RecipeBookType getRecipeBookType();
}
