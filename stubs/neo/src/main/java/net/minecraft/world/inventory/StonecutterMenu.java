// Stand-in for net.minecraft.world.inventory.StonecutterMenu: the stonecutter's menu.
package net.minecraft.world.inventory;

public class StonecutterMenu extends AbstractContainerMenu {
    /**
     * No slots are added, unlike Minecraft's menu, which holds the input, the result and the
     * player's inventory.
     */
    public StonecutterMenu(int containerId) {
        super(containerId);
    }
}
