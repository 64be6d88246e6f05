// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.CraftingMenu: the crafting table's menu, a 3x3 grid and its result over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.core.RegistryAccess;

public class CraftingMenu extends RecipeBookMenu<CraftingContainer> {
    /** The crafting table's kind of menu (plain name: the recipe viewers' stand-ins key their handlers by it). */
    public static final MenuType<CraftingMenu> TYPE = new MenuType<>("crafting");

    private final CraftingContainer grid;
    private final SimpleContainer result = new SimpleContainer(1);

    /** The crafting table's menu: result 0, grid 1-9, inventory 10-36, hotbar 37-45. */
    public CraftingMenu(int id, Inventory inv) {
        this(TYPE, id, inv, 3, 124, 35, 30, 17);
        addInventory(inv, 84);
    }

    /** A size x size grid with its corner at gridX, gridY and the result at resultX, resultY. */
    CraftingMenu(MenuType<?> type, int id, Inventory inv, int size, int resultX, int resultY, int gridX, int gridY) {
        super(type, id);
        grid = new CraftingContainer(size, size, this::craft);
        addSlot(new ResultSlot(grid, result, 0, resultX, resultY));
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) addSlot(new Slot(grid, x + y * size, gridX + x * 18, gridY + y * 18));
    }

    /** The result of the first recipe of the world the grid holds. */
    private void craft() {
        ItemStack out = ItemStack.f_41583_;
        Minecraft mc = Minecraft.m_91087_();
        // With no client world the result is always empty, whereas Minecraft works out the result
        // on the server from the menu's own level.
        if (mc != null && mc.f_91073_ != null) {
            for (Recipe<?> r : mc.f_91073_.m_7465_().m_44051_()) {
                if (r instanceof CraftingRecipe c && c.matches(grid)) {
                    out = c.m_8043_(RegistryAccess.f_243945_);
                    break;
                }
            }
        }
        result.m_6836_(0, out);
    }

    @Override public RecipeBookType m_5867_() { return RecipeBookType.CRAFTING; }

    /** What is left on the grid goes back to the player. */
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < grid.size(); i++) {
            ItemStack s = grid.get(i);
            if (s.m_41619_()) continue;
            player.m_150109_().m_36054_(s);
            grid.m_6836_(i, ItemStack.f_41583_);
        }
    }
}
