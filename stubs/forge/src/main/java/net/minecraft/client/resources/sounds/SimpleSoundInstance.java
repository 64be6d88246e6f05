// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound played once.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float pitch) implements SoundInstance {
    /** A GUI sound at the pitch. */
    public static SimpleSoundInstance m_263171_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound, pitch); }
}
