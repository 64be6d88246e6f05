// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: a placeable block and its item.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class Block implements ItemLike {
    private final Item item;

    /**
     * Takes its item directly, while Minecraft's looks it up.
     */
    public Block(Item item) { this.item = item; }

    @Override public Item asItem() { return item; }

    @Override public String toString() { return "Block{" + item + "}"; }
}
