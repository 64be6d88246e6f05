// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus: listeners by event type, and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type its lambda takes; it is not called for an already cancelled event. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Posts the event to its listeners in order; true when it ends up cancelled. */
    boolean post(Event event);
}
