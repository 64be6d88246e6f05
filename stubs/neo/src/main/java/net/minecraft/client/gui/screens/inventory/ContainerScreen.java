// Stand-in for net.minecraft.client.gui.screens.inventory.ContainerScreen: the screen of a chest.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The real screen also sets inventoryLabelY to imageHeight - 94, which this stub leaves
        // alone.
        imageHeight = 114 + menu.getRowCount() * 18;
    }
}
