// Stand-in for net.minecraft.world.inventory.InventoryMenu: the player's own menu: 2x2 crafting, armour, inventory, offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractCraftingMenu {
    /** The result slot first, then the grid, the armour from head to feet, the inventory, the hotbar and the offhand. */
    public InventoryMenu(Inventory inventory) {
        super(0, 2, 2);
        addSlot(new ResultSlot(craftSlots, resultSlots, 0, 154, 28));
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 2; c++) addSlot(new Slot(craftSlots, c + r * 2, 98 + c * 18, 18 + r * 18));
        // These are plain slots that take any stack; Minecraft's armour slots take only gear for
        // their own slot.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addInventory(inventory, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
