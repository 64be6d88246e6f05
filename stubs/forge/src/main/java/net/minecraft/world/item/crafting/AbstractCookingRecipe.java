// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.AbstractCookingRecipe: one input cooked into a result over time.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractCookingRecipe implements Recipe<Container> {
    private final RecipeType<?> type;
    private final ResourceLocation id;
    private final Ingredient input;
    private final ItemStack result;
    private final int cookingTime;

    /**
     * Keeps no group, category or experience, all of which Minecraft's cooking recipes carry.
     */
    protected AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, Ingredient input, ItemStack result, int cookingTime) {
        this.type = type;
        this.id = id;
        this.input = input;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    /** Game ticks to cook one. */
    public int m_43753_() { return cookingTime; }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeType<?> m_6671_() { return type; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result.m_41777_(); }
    @Override public List<Ingredient> m_7527_() { return List.of(input); }
}
