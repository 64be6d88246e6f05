// Stand-in for Forge 47's net.minecraftforge.eventbus.EventBus: the Forge bus over NeoForge's real one (net.neoforged:bus).
package net.minecraftforge.eventbus;

import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;

public final class EventBus implements IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    public EventBus() {}

    /** The same lambda goes on, so the bus reads the event type off it. */
    @Override public <T extends Event> void addListener(Consumer<T> listener) { bus.addListener(listener); }

    @Override public boolean post(Event event) {
        bus.post(event);
        return event instanceof ICancellableEvent c && c.isCanceled();
    }
}
