// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerInteractEvent: the player uses something.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    protected PlayerInteractEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    /** The player right-clicks a block; cancelled, the block is not used. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Level level, BlockPos pos) {
            super(level, pos);
        }
    }
}
