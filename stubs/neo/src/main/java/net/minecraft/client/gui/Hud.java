// Stand-in for the in-game HUD's state (part of net.minecraft.client.gui.Gui).
package net.minecraft.client.gui;

public class Hud {
    private boolean hidden;

    /** Whether the player hid the HUD (F1). */
    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
