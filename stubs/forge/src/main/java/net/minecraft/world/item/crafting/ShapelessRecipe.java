// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.ShapelessRecipe: a crafting recipe whose inputs go anywhere on the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final List<Ingredient> inputs;
    private final ItemStack result;

    public ShapelessRecipe(ResourceLocation id, List<Ingredient> inputs, ItemStack result) {
        this.id = id;
        this.inputs = List.copyOf(inputs);
        this.result = result;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result.m_41777_(); }
    @Override public List<Ingredient> m_7527_() { return inputs; }

    /** Every stack on the grid taken by a different ingredient, and every ingredient met. */
    @Override public boolean matches(CraftingContainer grid) {
        List<Ingredient> left = new ArrayList<>(inputs);
        for (int i = 0; i < grid.size(); i++) {
            ItemStack s = grid.get(i);
            if (s.m_41619_()) continue;
            int at = -1;
            // Each stack takes the first ingredient that accepts it, with no backtracking, while
            // Minecraft searches for any full assignment, so overlapping ingredients can fail
            // here.
            for (int j = 0; j < left.size() && at < 0; j++) if (left.get(j).test(s)) at = j;
            if (at < 0) return false;
            left.remove(at);
        }
        return left.isEmpty();
    }
}
