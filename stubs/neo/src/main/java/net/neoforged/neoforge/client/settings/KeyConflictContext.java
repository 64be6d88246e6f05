// Stand-in for net.neoforged.neoforge.client.settings.KeyConflictContext: where a key mapping may fire.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    /** In the world, with no screen open. */
    IN_GAME,
    /** While a screen is open. */
    GUI;

    public boolean isActive() {
        boolean screen = Minecraft.getInstance().gui.screen() != null;
        return this == GUI ? screen : !screen;
    }
}
