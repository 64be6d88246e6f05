// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.MenuType: the kind of a menu.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    private final String name;

    /**
     * Only a name, while Minecraft's also holds a menu factory.
     */
    public MenuType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
