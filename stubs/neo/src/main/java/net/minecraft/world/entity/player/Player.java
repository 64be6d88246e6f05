// Stand-in for net.minecraft.world.entity.player.Player: a player, its inventory and its open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final Inventory inventory = new Inventory(this);
    /** The player's own menu, open whenever no other is. */
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    /** The menu the player has open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getEquipment(slot); }
}
