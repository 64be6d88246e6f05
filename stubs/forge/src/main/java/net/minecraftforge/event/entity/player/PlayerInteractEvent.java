// Stand-in for Forge 47's net.minecraftforge.event.entity.player.PlayerInteractEvent: the player using something in the world.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    protected PlayerInteractEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The world it happens in. */
    public Level getLevel() { return level; }

    /** Where. */
    public BlockPos getPos() { return pos; }

    /** A right click on a block. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Level level, BlockPos pos) { super(level, pos); }
    }
}
