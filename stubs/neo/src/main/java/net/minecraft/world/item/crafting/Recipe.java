// Stand-in for net.minecraft.world.item.crafting.Recipe: a recipe, its type and how the book shows it.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplay;

public interface Recipe<T> {
    RecipeType<?> getType();

    List<RecipeDisplay> display();

    /** Recipes the book does not show, such as map cloning. */
    default boolean isSpecial() {
        return false;
    }
}
