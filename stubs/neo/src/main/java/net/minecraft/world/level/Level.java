// Stand-in for net.minecraft.world.level.Level: a world of placed blocks.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private static final BlockState AIR = new Block(Identifier.fromNamespaceAndPath("minecraft", "air")).defaultBlockState();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public abstract boolean isClientSide();

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }

    /**
     * The flags are ignored in this stub, while the game uses them to choose neighbour updates and
     * client syncing.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return !state.equals(blocks.put(pos, state));
    }
}
