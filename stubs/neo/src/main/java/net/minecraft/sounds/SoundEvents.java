// Stand-in for net.minecraft.sounds.SoundEvents: the game's sounds.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * A bare, unregistered event here; in the game this field is a registry holder.
     */
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "ui.button.click"));
}
