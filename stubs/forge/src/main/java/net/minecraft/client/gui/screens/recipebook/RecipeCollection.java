// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.recipebook.RecipeCollection: the recipes one recipe-book button stands for.
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;

import net.minecraft.world.item.crafting.Recipe;

public final class RecipeCollection {
    private final List<Recipe<?>> recipes;

    /**
     * The real collection also takes registry access and tracks which of its recipes are
     * craftable.
     */
    public RecipeCollection(List<Recipe<?>> recipes) { this.recipes = List.copyOf(recipes); }

    /** The recipes (plain name). */
    public List<Recipe<?>> recipes() { return recipes; }
}
