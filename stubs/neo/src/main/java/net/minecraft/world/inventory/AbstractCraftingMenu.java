// Stand-in for net.minecraft.world.inventory.AbstractCraftingMenu: a menu with a crafting grid and its result.
package net.minecraft.world.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class AbstractCraftingMenu extends RecipeBookMenu {
    protected final TransientCraftingContainer craftSlots;
    protected final Container resultSlots = new SimpleContainer(1);

    protected AbstractCraftingMenu(int containerId, int width, int height) {
        super(containerId);
        this.craftSlots = new TransientCraftingContainer(this, width, height);
    }

    @Override public RecipeBookType getRecipeBookType() { return RecipeBookType.CRAFTING; }

    /** The grid changed: the result is what the first matching crafting recipe makes (the singleplayer server's recipes). */
    void slotsChanged(Container container) {
        // Recipes come only from an integrated singleplayer server here, so with none the result
        // stays empty; Minecraft computes it on the server side.
        var server = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getSingleplayerServer();
        ItemStack out = ItemStack.EMPTY;
        if (server != null) {
            CraftingInput in = craftSlots.asCraftInput();
            for (RecipeHolder<?> h : server.getRecipeManager().recipeMap().values()) {
                if (h.value() instanceof CraftingRecipe r && r.matches(in)) {
                    out = r.assemble(in);
                    break;
                }
            }
        }
        resultSlots.setItem(0, out);
    }

    /** The player's 27 main slots and the hotbar, from the top of the inventory part. */
    protected void addInventory(Container inventory, int top) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, 9 + c + r * 9, 8 + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, top + 58));
    }
}
