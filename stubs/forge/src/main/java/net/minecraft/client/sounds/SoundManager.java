// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager: plays sounds; with no speaker, it keeps what was played.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound played, in order (plain field). */
    public final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public SoundManager() {}

    /** Plays the sound. */
    public void m_120367_(SoundInstance s) { played.add(s); }
}
