// Stand-in for the client's screen slot and HUD (net.minecraft.client.gui.Gui).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class Gui {
    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen; null in the world. */
    public Screen screen() { return screen; }

    /**
     * Opens the screen, laid out for the window, or closes the open one with null. The player's open
     * menu follows: a container screen's menu, else the player's own.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (minecraft.player != null)
            minecraft.player.containerMenu = screen instanceof AbstractContainerScreen<?> c ? c.getMenu()
                    : minecraft.player.inventoryMenu;
        if (screen != null)
            screen.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
