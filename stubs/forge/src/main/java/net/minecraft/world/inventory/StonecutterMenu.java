// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.StonecutterMenu: the stonecutter's menu.
package net.minecraft.world.inventory;

public class StonecutterMenu extends AbstractContainerMenu {
    private static final MenuType<StonecutterMenu> TYPE = new MenuType<>("stonecutter");

    /**
     * Holds no slots, unlike Minecraft's.
     */
    public StonecutterMenu(int id) { super(TYPE, id); }
}
