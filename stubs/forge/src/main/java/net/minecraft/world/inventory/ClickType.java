// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ClickType: how a slot is clicked.
package net.minecraft.world.inventory;

/**
 * Only two of Minecraft's seven click types are here.
 */
public enum ClickType {
    /** Pick up or put down (left: all, right: half or one). */
    PICKUP,
    /** Shift-click: move the stack to the other part of the menu. */
    QUICK_MOVE
}
