// Stand-in for EMI's dev.emi.emi.api.recipe.VanillaEmiRecipeCategories: EMI's categories of the game's own recipes.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class VanillaEmiRecipeCategories {
    private VanillaEmiRecipeCategories() {}

    /**
     * Only three categories exist here; EMI's class also has blasting, stonecutting and more.
     */
    public static final EmiRecipeCategory CRAFTING = new EmiRecipeCategory(new ResourceLocation("minecraft", "crafting"), new ItemStack(Items.f_41960_));
    public static final EmiRecipeCategory SMELTING = new EmiRecipeCategory(new ResourceLocation("minecraft", "smelting"), new ItemStack(Items.f_41962_));
    public static final EmiRecipeCategory SMITHING = new EmiRecipeCategory(new ResourceLocation("minecraft", "smithing"), new ItemStack(Items.f_42775_));
}
