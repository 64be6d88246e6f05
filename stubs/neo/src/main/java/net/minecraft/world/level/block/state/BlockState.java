// Stand-in for net.minecraft.world.level.block.state.BlockState: a block as placed.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    /**
     * Holds no block properties, unlike the game's states.
     */
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override public String toString() { return block.toString(); }
}
