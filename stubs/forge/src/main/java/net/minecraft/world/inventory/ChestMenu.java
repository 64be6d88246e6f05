// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu: a chest's rows over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private static final MenuType<ChestMenu> THREE_ROWS = new MenuType<>("generic_9x3");

    /** How many rows of nine the chest has (plain field). */
    public final int rows;

    private ChestMenu(MenuType<?> type, int id, Inventory inv, Container chest, int rows) {
        super(type, id);
        this.rows = rows;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(chest, c + r * 9, 8 + c * 18, 18 + r * 18));
        int top = 18 + rows * 18 + 13;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, 9 + c + r * 9, 8 + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, top + 58));
    }

    /** A chest of three rows: its 27 slots first, then the player's 27 and the hotbar's 9. */
    public static ChestMenu m_39237_(int id, Inventory inv, Container chest) {
        // There is no check here that the chest has 27 places; Minecraft's menu fails on a smaller
        // container.
        return new ChestMenu(THREE_ROWS, id, inv, chest, 3);
    }
}
