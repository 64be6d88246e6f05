// Stand-in for net.minecraft.world.inventory.ContainerInput: the kinds of click on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
