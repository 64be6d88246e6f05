// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent: a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation id;

    public SoundEvent(ResourceLocation id) { this.id = id; }

    @Override public String toString() { return id.toString(); }
}
