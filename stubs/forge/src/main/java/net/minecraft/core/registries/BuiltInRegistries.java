// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: the item and recipe type registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Both registries are plain here: an unregistered item's id is null, not air's as in Minecraft.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Items. */
    public static final Registry<Item> f_257033_ = new Registry<>();
    /** Recipe types. */
    public static final Registry<RecipeType<?>> f_256990_ = new Registry<>();
}
