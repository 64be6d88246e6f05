// Stand-in for net.neoforged.neoforge.client.settings.KeyModifier: the modifier key a key mapping wants held.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

public enum KeyModifier {
    NONE, SHIFT, CONTROL, ALT,
    /** Ctrl, or Cmd on macOS. */
    CONTROL_OR_COMMAND;

    /** Whether the modifier is held (SDL codes: 224/228 ctrl, 225/229 shift, 226/230 alt). */
    public boolean isActive() {
        return switch (this) {
            case NONE -> true;
            case SHIFT -> InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
            case CONTROL -> InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228);
            case ALT -> InputConstants.isKeyDown(226) || InputConstants.isKeyDown(230);
            case CONTROL_OR_COMMAND -> Minecraft.getInstance().hasControlDown();
        };
    }

    /** The modifier's name as shown before a key. */
    public String label() {
        return switch (this) {
            case NONE -> "";
            case SHIFT -> "Shift";
            case CONTROL -> "Ctrl";
            case ALT -> "Alt";
            case CONTROL_OR_COMMAND -> Util.getPlatform() == Util.OS.OSX ? "Cmd" : "Ctrl";
        };
    }
}
