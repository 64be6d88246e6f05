// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu: the player's own menu: a 2x2 crafting grid, armor, inventory and offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends CraftingMenu {
    /** The player's menu, id 0: result 0, grid 1-4, armor 5-8, inventory 9-35, hotbar 36-44, offhand 45. */
    public InventoryMenu(Inventory inv) {
        super(null, 0, inv, 2, 154, 28, 98, 18);
        // Unlike Minecraft's, these armor places accept any stack.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inv, 39 - i, 8, 8 + i * 18));
        addInventory(inv, 84);
        addSlot(new Slot(inv, 40, 77, 62));
    }
}
