// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SoundInstance: one playing of a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /** The sound (plain name). */
    SoundEvent sound();
}
