// Stand-in for net.minecraft.world.item.crafting.SmeltingRecipe: a furnace recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SmeltingRecipe extends AbstractCookingRecipe {
    /**
     * Takes no group, category or experience, unlike the game's constructor.
     */
    public SmeltingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        super(input, result, cookingTime);
    }

    @Override public RecipeType<?> getType() { return RecipeType.SMELTING; }

    @Override protected Item furnaceIcon() { return Items.FURNACE; }
}
