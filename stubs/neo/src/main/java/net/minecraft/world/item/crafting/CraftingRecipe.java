// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<Object> {
    @Override default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
