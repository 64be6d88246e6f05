// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/**
 * matches and assemble take no level or registries here, unlike Minecraft's, which take them too.
 */
public interface CraftingRecipe extends Recipe<Object> {
    @Override default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    /** Whether the grid holds this recipe. */
    boolean matches(CraftingInput input);

    /** What the grid crafts, a new stack. */
    ItemStack assemble(CraftingInput input);
}
