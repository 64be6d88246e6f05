// Stand-in for net.minecraft.world.item.Items: the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    private Items() {}

    /**
     * Only these items are registered here, where the game registers every vanilla item.
     */
    public static final Item AIR = register("air", 64, 0);
    public static final Item OAK_PLANKS = register("oak_planks", 64, 0);
    public static final Item COBBLESTONE = register("cobblestone", 64, 0);
    public static final Item GRASS_BLOCK = register("grass_block", 64, 0);
    public static final Item IRON_INGOT = register("iron_ingot", 64, 0);
    public static final Item REDSTONE = register("redstone", 64, 0);
    public static final Item PISTON = register("piston", 64, 0);
    public static final Item CHEST = register("chest", 64, 0);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64, 0);
    public static final Item FURNACE = register("furnace", 64, 0);
    public static final Item BLAST_FURNACE = register("blast_furnace", 64, 0);
    public static final Item SMOKER = register("smoker", 64, 0);
    public static final Item CAMPFIRE = register("campfire", 64, 0);
    public static final Item STONECUTTER = register("stonecutter", 64, 0);
    public static final Item SMITHING_TABLE = register("smithing_table", 64, 0);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1, 250);

    private static Item register(String id, int maxStackSize, int maxDamage) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", id),
                new Item(maxStackSize, maxDamage));
    }
}
