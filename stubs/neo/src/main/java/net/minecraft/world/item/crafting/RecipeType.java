// Stand-in for net.minecraft.world.item.crafting.RecipeType: the kinds of recipe, by station.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    public static final RecipeType<AbstractCookingRecipe> SMELTING = register("smelting");
    public static final RecipeType<AbstractCookingRecipe> BLASTING = register("blasting");
    public static final RecipeType<AbstractCookingRecipe> SMOKING = register("smoking");
    public static final RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");
    public static final RecipeType<Recipe<?>> STONECUTTING = register("stonecutting");
    public static final RecipeType<SmithingTransformRecipe> SMITHING = register("smithing");

    private RecipeType() {}

    private static <T extends Recipe<?>> RecipeType<T> register(String id) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.fromNamespaceAndPath("minecraft", id),
                new RecipeType<T>());
    }

    /**
     * Prints whatever key the registry holds, while the game's types print just the bare path,
     * such as crafting.
     */
    @Override public String toString() { return String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(this)); }
}
