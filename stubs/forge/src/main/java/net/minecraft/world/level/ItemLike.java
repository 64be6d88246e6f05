// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ItemLike: anything a stack can be made of.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** The item. */
    Item asItem();
}
