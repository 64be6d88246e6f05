// Stand-in for net.minecraft.world.inventory.TransientCraftingContainer: a crafting grid that tells its menu of each change.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public class TransientCraftingContainer extends SimpleContainer {
    private final AbstractCraftingMenu menu;
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractCraftingMenu menu, int width, int height) {
        super(width * height);
        this.menu = menu;
        this.width = width;
        this.height = height;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        menu.slotsChanged(this);
    }

    public CraftingInput asCraftInput() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) items.add(getItem(i));
        // The whole grid is kept, empty edge rows and columns included, unlike Minecraft, which
        // trims the input to its filled area.
        return new CraftingInput(width, height, items);
    }
}
