// Stand-in for Forge 47's net.minecraftforge.eventbus.api.Event: the base of every event, handed on to NeoForge's bus.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
    protected Event() {}
}
