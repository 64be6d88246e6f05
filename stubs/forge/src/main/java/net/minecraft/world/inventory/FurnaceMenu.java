// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.FurnaceMenu: a furnace's input, fuel and result over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends RecipeBookMenu<Container> {
    private static final MenuType<FurnaceMenu> TYPE = new MenuType<>("furnace");

    /** Input 0, fuel 1, result 2 (nothing is put there), then the inventory 3-29 and the hotbar 30-38. */
    public FurnaceMenu(int id, Inventory inv, Container furnace) {
        super(TYPE, id);
        addSlot(new Slot(furnace, 0, 56, 17));
        // The fuel place takes any stack here, while Minecraft's furnace menu accepts only fuel or
        // buckets there.
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        addInventory(inv, 84);
    }

    @Override public RecipeBookType m_5867_() { return RecipeBookType.FURNACE; }
}
