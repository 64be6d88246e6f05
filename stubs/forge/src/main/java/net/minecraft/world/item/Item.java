// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: a kind of item, its stack size, durability and tags.
package net.minecraft.world.item;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStack, maxDamage;
    /** The item tags it belongs to (plain field: the game's data fills it). */
    public final Set<TagKey<Item>> tags = new LinkedHashSet<>();

    public Item(int maxStack, int maxDamage) {
        this.maxStack = maxStack;
        this.maxDamage = maxDamage;
    }

    @Override public Item asItem() { return this; }

    /** How many fit in one stack (plain name). */
    public int maxStackSize() { return maxStack; }

    /** The durability; 0 for items that don't wear (plain name). */
    public int maxDamage() { return maxDamage; }

    /** The English name made from the registry path: minecraft:iron_ingot reads "Iron Ingot" (plain name). */
    public String name() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        if (id == null) return "Unknown";
        StringBuilder s = new StringBuilder();
        for (String w : id.m_135815_().split("_")) {
            if (w.isEmpty()) continue;
            if (s.length() > 0) s.append(' ');
            s.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return s.toString();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }
}
