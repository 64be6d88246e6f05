// Stand-in: the game's built-in item and recipe data (a small vanilla-like set), shared by both loader stand-ins.
package stubs.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in game's items, item tags and recipes. Each loader stand-in maps these onto its own
 * Item, ItemStack, Ingredient and Recipe types.
 */
public final class GameData {

    /** An item: its id ("minecraft:oak_log"), display name, stack size, fuel burn time (0: not fuel), placeable block. */
    public record Item(String id, String name, int maxStack, int burnTime, boolean block) {}

    /** Either a list of item ids or a tag ("minecraft:planks"); {@link #EMPTY} is a blank grid cell. */
    public record Ingredient(List<String> items, String tag) {
        public static final Ingredient EMPTY = new Ingredient(List.of(), null);

        public static Ingredient of(String... ids) {
            return new Ingredient(List.of(ids), null);
        }

        public static Ingredient tagged(String tag) {
            return new Ingredient(List.of(), tag);
        }

        /** The item ids this ingredient accepts, the tag expanded. */
        public List<String> ids() {
            return tag == null ? items : GameData.tag(tag);
        }

        public boolean isEmpty() {
            return ids().isEmpty();
        }

        public boolean test(String itemId) {
            return ids().contains(itemId);
        }
    }

    /** What every recipe has: its id, its ingredients in slot order, and its result. */
    public sealed interface Recipe permits Shaped, Shapeless, Smelting, Smithing {
        String id();

        List<Ingredient> ingredients();

        String result();

        int count();
    }

    /** A crafting grid pattern, ingredients row by row (width x height, blank cells EMPTY). */
    public record Shaped(String id, int width, int height, List<Ingredient> ingredients, String result, int count)
            implements Recipe {}

    public record Shapeless(String id, List<Ingredient> ingredients, String result, int count) implements Recipe {}

    /** Furnace smelting; cookTime in ticks. */
    public record Smelting(String id, Ingredient input, String result, float xp, int cookTime) implements Recipe {
        public List<Ingredient> ingredients() {
            return List.of(input);
        }

        public int count() {
            return 1;
        }
    }

    /** Smithing table transform: the base item becomes the result, its data kept. */
    public record Smithing(String id, Ingredient template, Ingredient base, Ingredient addition, String result)
            implements Recipe {
        public List<Ingredient> ingredients() {
            return List.of(template, base, addition);
        }

        public int count() {
            return 1;
        }
    }

    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();
    private static final Map<String, List<String>> TAGS = new LinkedHashMap<>();
    private static final List<Recipe> RECIPES = new ArrayList<>();

    static {
        // Only these items exist, so GameData.item gives null for any other vanilla id, such as
        // minecraft:stone.
        block("oak_log", "Oak Log", 300);
        block("birch_log", "Birch Log", 300);
        block("oak_planks", "Oak Planks", 300);
        block("birch_planks", "Birch Planks", 300);
        item("stick", "Stick", 64, 100);
        block("cobblestone", "Cobblestone", 0);
        block("furnace", "Furnace", 0);
        block("crafting_table", "Crafting Table", 300);
        block("chest", "Chest", 300);
        block("piston", "Piston", 0);
        item("coal", "Coal", 64, 1600);
        item("raw_iron", "Raw Iron", 64, 0);
        item("iron_nugget", "Iron Nugget", 64, 0);
        item("iron_ingot", "Iron Ingot", 64, 0);
        item("redstone", "Redstone Dust", 64, 0);
        block("redstone_block", "Block of Redstone", 0);
        item("diamond", "Diamond", 64, 0);
        item("netherite_ingot", "Netherite Ingot", 64, 0);
        item("netherite_upgrade_smithing_template", "Smithing Template", 64, 0);
        item("wooden_pickaxe", "Wooden Pickaxe", 1, 200);
        item("stone_pickaxe", "Stone Pickaxe", 1, 0);
        item("iron_pickaxe", "Iron Pickaxe", 1, 0);
        item("diamond_pickaxe", "Diamond Pickaxe", 1, 0);
        item("netherite_pickaxe", "Netherite Pickaxe", 1, 0);

        // These tags hold only oak and birch, while vanilla's logs and planks tags take every
        // wood, so a tagged ingredient here accepts just these two items.
        TAGS.put("minecraft:logs", List.of("minecraft:oak_log", "minecraft:birch_log"));
        TAGS.put("minecraft:planks", List.of("minecraft:oak_planks", "minecraft:birch_planks"));

        Ingredient p = Ingredient.tagged("minecraft:planks"), s = Ingredient.of("minecraft:stick"),
                c = Ingredient.of("minecraft:cobblestone"), i = Ingredient.of("minecraft:iron_ingot"),
                r = Ingredient.of("minecraft:redstone"), d = Ingredient.of("minecraft:diamond"), o = Ingredient.EMPTY;
        shapeless("oak_planks", 4, Ingredient.of("minecraft:oak_log"));
        shapeless("birch_planks", 4, Ingredient.of("minecraft:birch_log"));
        shaped("stick", 4, 1, 2, p, p);
        shaped("crafting_table", 1, 2, 2, p, p, p, p);
        shaped("chest", 1, 3, 3, p, p, p, p, o, p, p, p, p);
        shaped("furnace", 1, 3, 3, c, c, c, c, o, c, c, c, c);
        shaped("wooden_pickaxe", 1, 3, 3, p, p, p, o, s, o, o, s, o);
        shaped("stone_pickaxe", 1, 3, 3, c, c, c, o, s, o, o, s, o);
        shaped("iron_pickaxe", 1, 3, 3, i, i, i, o, s, o, o, s, o);
        shaped("diamond_pickaxe", 1, 3, 3, d, d, d, o, s, o, o, s, o);
        shaped("piston", 1, 3, 3, p, p, p, c, i, c, c, r, c);
        shapeless("redstone", 9, Ingredient.of("minecraft:redstone_block"));
        shaped("redstone_block", 1, 3, 3, r, r, r, r, r, r, r, r, r);
        Ingredient n = Ingredient.of("minecraft:iron_nugget");
        RECIPES.add(new Shaped("minecraft:iron_ingot_from_nuggets", 3, 3, List.of(n, n, n, n, n, n, n, n, n),
                "minecraft:iron_ingot", 1));
        RECIPES.add(new Smelting("minecraft:iron_ingot_from_smelting_raw_iron", Ingredient.of("minecraft:raw_iron"),
                "minecraft:iron_ingot", 0.7f, 200));
        RECIPES.add(new Smithing("minecraft:netherite_pickaxe_smithing",
                Ingredient.of("minecraft:netherite_upgrade_smithing_template"),
                Ingredient.of("minecraft:diamond_pickaxe"), Ingredient.of("minecraft:netherite_ingot"),
                "minecraft:netherite_pickaxe"));
    }

    private GameData() {}

    private static void item(String path, String name, int maxStack, int burnTime) {
        ITEMS.put("minecraft:" + path, new Item("minecraft:" + path, name, maxStack, burnTime, false));
    }

    private static void block(String path, String name, int burnTime) {
        ITEMS.put("minecraft:" + path, new Item("minecraft:" + path, name, 64, burnTime, true));
    }

    private static void shapeless(String path, int count, Ingredient... in) {
        RECIPES.add(new Shapeless("minecraft:" + path, List.of(in), "minecraft:" + path, count));
    }

    private static void shaped(String path, int count, int w, int h, Ingredient... in) {
        RECIPES.add(new Shaped("minecraft:" + path, w, h, List.of(in), "minecraft:" + path, count));
    }

    /** Every item, in a fixed order. */
    public static List<Item> items() {
        return List.copyOf(ITEMS.values());
    }

    /** The item of this id, or null. */
    public static Item item(String id) {
        return ITEMS.get(id);
    }

    /** Every recipe, in a fixed order. */
    public static List<Recipe> recipes() {
        return Collections.unmodifiableList(RECIPES);
    }

    /** The tag ids, each with its item ids. */
    public static Map<String, List<String>> tags() {
        return Collections.unmodifiableMap(TAGS);
    }

    /** The item ids in a tag; empty for an unknown tag. */
    public static List<String> tag(String tag) {
        return TAGS.getOrDefault(tag, List.of());
    }

    /** The tags an item is in. */
    public static List<String> tagsOf(String itemId) {
        List<String> out = new ArrayList<>();
        TAGS.forEach((t, ids) -> {
            if (ids.contains(itemId)) out.add(t);
        });
        return out;
    }
}
