// Stand-in for Forge 47's net.minecraftforge.client.settings.KeyModifier: the modifier a binding wants held.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE;

    /** Whether the modifier is held now; NONE always holds. */
    public boolean isActive() {
        return switch (this) {
            case CONTROL -> Screen.m_96637_();
            case SHIFT -> Screen.m_96638_();
            case ALT -> Screen.m_96639_();
            // Always true in this stub; Forge's NONE can be false while another modifier is held.
            case NONE -> true;
        };
    }

    /** How it reads before a key (plain name). */
    public String label() {
        return switch (this) {
            case CONTROL -> Minecraft.f_91002_ ? "Cmd" : "Ctrl";
            case SHIFT -> "Shift";
            case ALT -> "Alt";
            case NONE -> "";
        };
    }
}
