// Stand-in for net.minecraft.world.level.block.Block: a kind of block, and the item it drops as.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private final Identifier id;
    private final BlockState defaultState = new BlockState(this);

    /** A block whose item has the same id. */
    public Block(Identifier id) {
        this.id = id;
    }

    public BlockState defaultBlockState() { return defaultState; }

    /**
     * The item is found by the block's own id here, while the game maps each block to the item
     * that places it, which may have another id.
     */
    @Override public Item asItem() { return BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR); }

    @Override public String toString() { return "Block{" + id + "}"; }
}
