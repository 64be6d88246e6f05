// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: the items the port names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}

    public static final Item f_41869_ = add("piston", 64, 0);
    public static final Item f_41960_ = add("crafting_table", 64, 0);
    public static final Item f_41962_ = add("furnace", 64, 0);
    public static final Item f_42009_ = add("chest", 64, 0);
    public static final Item f_42276_ = add("grass_block", 64, 0);
    public static final Item f_42385_ = add("iron_pickaxe", 1, 250);
    public static final Item f_42416_ = add("iron_ingot", 64, 0);
    public static final Item f_42451_ = add("redstone", 64, 0);
    public static final Item f_42594_ = add("cobblestone", 64, 0);
    public static final Item f_42647_ = add("oak_planks", 64, 0);
    public static final Item f_42769_ = add("smoker", 64, 0);
    public static final Item f_42770_ = add("blast_furnace", 64, 0);
    public static final Item f_42775_ = add("smithing_table", 64, 0);
    public static final Item f_42776_ = add("stonecutter", 64, 0);
    public static final Item f_42781_ = add("campfire", 64, 0);

    /**
     * Each is a plain Item, even for blocks, where Minecraft registers block items tied to their
     * block.
     */
    private static Item add(String path, int maxStack, int maxDamage) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", path), new Item(maxStack, maxDamage));
    }
}
