// Stand-in for Forge 47's net.minecraftforge.event.TickEvent: the start and end of each game and render tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class TickEvent extends Event {
    public enum Phase { START, END }

    /** Start or end of the tick. */
    public final Phase phase;

    protected TickEvent(Phase phase) { this.phase = phase; }

    /** A client game tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }

    /** A rendered frame. */
    public static class RenderTickEvent extends TickEvent {
        /** How far into the next game tick the frame is. */
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(phase);
            this.renderTickTime = renderTickTime;
        }
    }
}
