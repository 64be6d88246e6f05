// Stand-in for net.minecraft.world.phys.BlockHitResult: the look ray hits a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() { return pos; }

    @Override public Type getType() { return Type.BLOCK; }
}
