// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.BlockHitResult: the aim hitting a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(BlockPos pos) { this.pos = pos; }

    /**
     * Always BLOCK here; Minecraft's gives MISS for a miss result.
     */
    @Override public Type m_6662_() { return Type.BLOCK; }

    /** The block hit. */
    public BlockPos m_82425_() { return pos; }
}
