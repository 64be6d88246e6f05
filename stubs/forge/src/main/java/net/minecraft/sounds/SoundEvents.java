// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents: the sounds the port plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /** A GUI button's click. */
    public static final SoundEvent f_12490_ = new SoundEvent(new ResourceLocation("minecraft", "ui.button.click"));
}
