// Stand-in for the game's bootstrap: its items, item tags, blocks and recipes, from the stand-in game's data.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.level.block.Block;
import stubs.host.GameData;

final class Boot {
    private static final Identifier ITEM = Identifier.fromNamespaceAndPath("minecraft", "item");
    private static final Identifier RECIPE = Identifier.fromNamespaceAndPath("minecraft", "recipe");

    /** The blocks, by id: one for each item that places a block. */
    static final Map<Identifier, Block> BLOCKS = new HashMap<>();

    private Boot() {}

    /** Registers the game's items (those the item class has not) with their tags, and their blocks. */
    static void items() {
        for (GameData.Item i : GameData.items()) {
            Identifier id = Identifier.tryParse(i.id());
            if (BuiltInRegistries.ITEM.getOptional(id).isEmpty())
                Registry.register(BuiltInRegistries.ITEM, id, new Item(i.maxStack(), 0));
            Set<TagKey<Item>> tags = new LinkedHashSet<>();
            for (String t : GameData.tagsOf(i.id())) tags.add(new TagKey<>(ITEM, Identifier.tryParse(t)));
            BuiltInRegistries.ITEM.getOptional(id).get().builtInRegistryHolder().bindTags(tags);
            if (i.block()) BLOCKS.put(id, new Block(id));
        }
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(id)).orElseThrow();
    }

    private static Ingredient ingredient(GameData.Ingredient in) {
        return Ingredient.of(in.ids().stream().map(Boot::item).toArray(Item[]::new));
    }

    /** The server's recipes: the game's recipe data as recipes of their kinds. */
    static RecipeManager recipes() {
        // Recipes and item tags come only from GameData here, not from data packs, so a mod's data
        // recipes and tags are never loaded.
        List<RecipeHolder<?>> out = new ArrayList<>();
        for (GameData.Recipe r : GameData.recipes()) {
            ItemStack result = new ItemStack(item(r.result()), r.count());
            Recipe<?> recipe;
            if (r instanceof GameData.Shaped s) {
                List<Ingredient> pattern = new ArrayList<>();
                for (GameData.Ingredient i : s.ingredients()) pattern.add(i.isEmpty() ? null : ingredient(i));
                recipe = new ShapedRecipe(s.width(), s.height(), pattern, result);
            } else if (r instanceof GameData.Shapeless s) {
                recipe = new ShapelessRecipe(s.ingredients().stream().map(Boot::ingredient).toList(), result);
            } else if (r instanceof GameData.Smelting s) {
                recipe = new SmeltingRecipe(ingredient(s.input()), result, s.cookTime());
            } else {
                GameData.Smithing s = (GameData.Smithing) r;
                recipe = new SmithingTransformRecipe(ingredient(s.template()), ingredient(s.base()),
                        ingredient(s.addition()), result);
            }
            out.add(new RecipeHolder<>(new ResourceKey<>(RECIPE, Identifier.tryParse(r.id())), recipe));
        }
        return new RecipeManager(out);
    }
}
