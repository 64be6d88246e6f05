// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: how the player's actions reach the game.
package net.minecraft.client.multiplayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private static final Logger LOG = LoggerFactory.getLogger(MultiPlayerGameMode.class);

    /** A click on a slot of the player's open menu; a click for another menu is ignored. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) {
            LOG.warn("Ignoring click in mismatching container. Click in {}, player has {}.", containerId,
                    menu == null ? "none" : menu.containerId);
            return;
        }
        // The click is applied here only; the game also sends it to the server afterwards.
        menu.clicked(slotId, button, input, player);
    }
}
