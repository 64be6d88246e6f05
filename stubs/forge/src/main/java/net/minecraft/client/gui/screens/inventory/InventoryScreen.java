// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's inventory with its recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends BookScreen<AbstractContainerMenu> {
    /**
     * The real inventory screen is built from the player alone and uses the player's inventory
     * menu.
     */
    public InventoryScreen(AbstractContainerMenu menu, Inventory inventory) {
        super(menu, inventory, Component.m_237115_("container.crafting"), 2, 104, 61);
    }
}
