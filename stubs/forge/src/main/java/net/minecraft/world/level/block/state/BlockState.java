// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: a placed block's state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** The block. */
    public Block m_60734_() { return block; }
}
