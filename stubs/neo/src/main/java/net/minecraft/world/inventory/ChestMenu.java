// Stand-in for net.minecraft.world.inventory.ChestMenu: a chest's rows over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    /** The chest's slots first, row by row; then the player's 27 main slots and the hotbar. */
    public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        super(containerId);
        // No check that the container holds rows times 9 slots and no startOpen call here, unlike
        // Minecraft.
        this.rows = rows;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        int k = (rows - 4) * 18;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, 9 + c + r * 9, 8 + c * 18, 103 + r * 18 + k));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 161 + k));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(containerId, inventory, container, 3);
    }

    public int getRowCount() { return rows; }
}
