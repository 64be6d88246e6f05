// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeType: the vanilla recipe families, registered by id.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * A final class here, while in Minecraft RecipeType is an interface that mods can implement.
 */
public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> f_44107_ = add("crafting");
    public static final RecipeType<AbstractCookingRecipe> f_44108_ = add("smelting");
    public static final RecipeType<AbstractCookingRecipe> f_44109_ = add("blasting");
    public static final RecipeType<AbstractCookingRecipe> f_44110_ = add("smoking");
    public static final RecipeType<AbstractCookingRecipe> f_44111_ = add("campfire_cooking");
    public static final RecipeType<Recipe<?>> f_44112_ = add("stonecutting");
    public static final RecipeType<Recipe<?>> f_44113_ = add("smithing");

    private final String id;

    private RecipeType(String id) { this.id = id; }

    private static <T extends Recipe<?>> RecipeType<T> add(String path) {
        return BuiltInRegistries.f_256990_.register(new ResourceLocation("minecraft", path), new RecipeType<>(path));
    }

    @Override public String toString() { return id; }
}
