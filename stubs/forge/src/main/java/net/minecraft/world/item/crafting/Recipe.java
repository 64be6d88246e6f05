// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Recipe: one recipe of the recipe manager.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    /** The recipe's id. */
    ResourceLocation m_6423_();

    /** Its family. */
    RecipeType<?> m_6671_();

    /** What one craft makes. */
    ItemStack m_8043_(RegistryAccess access);

    /** The ingredients, one per input place. */
    List<Ingredient> m_7527_();

    /** Whether the recipe is made in code rather than listed (such recipes are not shown). */
    default boolean m_5598_() { return false; }

    /** Whether an ingredient lost all its items, so the recipe can't be made. */
    default boolean m_142505_() {
        // An empty ingredient list counts as complete here, while Minecraft counts it as
        // incomplete.
        for (Ingredient i : m_7527_()) if (i != Ingredient.EMPTY && i.m_43908_().length == 0) return true;
        return false;
    }
}
