// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.RecipeBookMenu: a menu that shows a recipe book.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/**
 * Only the book-type method is kept of Minecraft's many abstract ones.
 */
public abstract class RecipeBookMenu<C extends Container> extends AbstractContainerMenu {
    protected RecipeBookMenu(MenuType<?> type, int id) { super(type, id); }

    /** Which recipe book it shows. */
    public abstract RecipeBookType m_5867_();
}
