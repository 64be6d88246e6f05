// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.CraftingScreen: the crafting table's screen with its recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends BookScreen<CraftingMenu> {
    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, 3, 5, 34); }
}
