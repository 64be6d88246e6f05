// Stand-in for Forge 47's net.minecraftforge.fml.event.config.ModConfigEvent: a mod's config was loaded or reloaded.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;

public abstract class ModConfigEvent extends Event {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) { this.config = config; }

    public ModConfig getConfig() { return config; }

    /** First loaded. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) { super(config); }
    }

    /** Loaded again after the file changed. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) { super(config); }
    }
}
