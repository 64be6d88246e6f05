// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: a player with an inventory and an open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public class Player {
    private final Inventory inventory = new Inventory(this);
    /** The player's own menu. */
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory);
    /** The menu the player has open: its own menu when none other is. */
    public AbstractContainerMenu f_36096_ = f_36095_;

    public Player() {}

    /** The inventory. */
    public Inventory m_150109_() { return inventory; }
}
