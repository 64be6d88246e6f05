// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: a player with an inventory and an open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class Player {
    private final Inventory inventory = new Inventory(this);
    /** The menu the player has open. */
    public AbstractContainerMenu f_36096_;

    public Player() {}

    /** The inventory. */
    public Inventory m_150109_() { return inventory; }
}
