// Stand-in for Forge 47's net.minecraftforge.client.settings.KeyConflictContext: where a binding acts.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    /** Everywhere. */
    UNIVERSAL,
    /** While a screen is open. */
    GUI,
    /** In the world, with no screen open. */
    IN_GAME;

    public boolean isActive() {
        Minecraft mc = Minecraft.m_91087_();
        return switch (this) {
            case UNIVERSAL -> true;
            case GUI -> mc != null && mc.f_91080_ != null;
            case IN_GAME -> mc == null || mc.f_91080_ == null;
        };
    }
}
