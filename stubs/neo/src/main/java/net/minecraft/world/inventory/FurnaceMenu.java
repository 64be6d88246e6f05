// Stand-in for net.minecraft.world.inventory.FurnaceMenu: a furnace's input, fuel and result over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends RecipeBookMenu {
    /** The furnace's three slots: input 0, fuel 1, result 2. */
    public FurnaceMenu(int containerId, Inventory inventory, Container furnace) {
        super(containerId);
        addSlot(new Slot(furnace, 0, 56, 17));
        // Any stack can be placed here, unlike Minecraft's fuel slot, which takes only fuels and
        // buckets.
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, 9 + c + r * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
    }

    @Override public RecipeBookType getRecipeBookType() { return RecipeBookType.FURNACE; }
}
