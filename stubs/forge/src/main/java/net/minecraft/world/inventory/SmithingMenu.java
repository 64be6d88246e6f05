// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.SmithingMenu: the smithing table's menu.
package net.minecraft.world.inventory;

public class SmithingMenu extends AbstractContainerMenu {
    private static final MenuType<SmithingMenu> TYPE = new MenuType<>("smithing");

    /**
     * No slots, unlike Minecraft's smithing menu.
     */
    public SmithingMenu(int id) { super(TYPE, id); }
}
