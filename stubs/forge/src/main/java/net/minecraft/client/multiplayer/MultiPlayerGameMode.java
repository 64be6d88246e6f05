// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.MultiPlayerGameMode: hands the player's slot clicks to the open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    public MultiPlayerGameMode() {}

    /** A click on a slot of the menu with that id; ignored when it is not the player's open menu. */
    public void m_171799_(int menuId, int slot, int button, ClickType type, Player player) {
        AbstractContainerMenu m = player.f_36096_;
        // Sends no packet to the server; the game's version does.
        if (m != null && m.f_38840_ == menuId) m.clicked(slot, button, type, player);
    }
}
