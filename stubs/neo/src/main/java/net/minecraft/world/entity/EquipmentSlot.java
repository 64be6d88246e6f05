// Stand-in for net.minecraft.world.entity.EquipmentSlot: where a player wears or holds an item.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * No MAINHAND slot here, unlike Minecraft.
     */
    FEET, LEGS, CHEST, HEAD, OFFHAND
}
