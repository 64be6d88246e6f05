// Stand-in for net.minecraft.client.sounds.SoundManager: plays sounds; with no speaker here, it logs them.
package net.minecraft.client.sounds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private static final Logger LOG = LoggerFactory.getLogger(SoundManager.class);

    public void play(SoundInstance sound) {
        LOG.info("Playing sound {} at pitch {}", sound.sound().location(), sound.pitch());
    }
}
