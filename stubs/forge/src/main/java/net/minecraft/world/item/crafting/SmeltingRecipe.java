// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.SmeltingRecipe: an input cooked in a furnace.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(ResourceLocation id, Ingredient input, ItemStack result, int cookingTime) {
        super(RecipeType.f_44108_, id, input, result, cookingTime);
    }
}
