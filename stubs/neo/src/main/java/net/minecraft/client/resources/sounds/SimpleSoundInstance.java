// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound played once.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float pitch) implements SoundInstance {
    /** A sound of the interface, not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        // Keeps no volume, unlike the game's, which also sets one for interface sounds.
        return new SimpleSoundInstance(sound, pitch);
    }
}
