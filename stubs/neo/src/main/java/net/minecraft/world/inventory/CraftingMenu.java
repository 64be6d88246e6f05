// Stand-in for net.minecraft.world.inventory.CraftingMenu: the crafting table's 3x3 grid over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractCraftingMenu {
    public CraftingMenu(int containerId, Inventory inventory) {
        super(containerId, 3, 3);
        addSlot(new ResultSlot(craftSlots, resultSlots, 0, 124, 35));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) addSlot(new Slot(craftSlots, c + r * 3, 30 + c * 18, 17 + r * 18));
        addInventory(inventory, 84);
    }
}
