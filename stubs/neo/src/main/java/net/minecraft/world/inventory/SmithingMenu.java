// Stand-in for net.minecraft.world.inventory.SmithingMenu: the smithing table's menu.
package net.minecraft.world.inventory;

public class SmithingMenu extends AbstractContainerMenu {
    /**
     * No slots are added, unlike Minecraft's menu, which holds the station's slots and the
     * player's inventory.
     */
    public SmithingMenu(int containerId) {
        super(containerId);
    }
}
