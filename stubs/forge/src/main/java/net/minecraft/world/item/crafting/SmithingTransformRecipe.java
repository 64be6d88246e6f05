// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.SmithingTransformRecipe: template + base + addition at a smithing table.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class SmithingTransformRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    // Private and named as the port's accessor mixin reads them.
    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;
    private final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id;
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeType<?> m_6671_() { return RecipeType.f_44113_; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result.m_41777_(); }

    /** The template, base and addition (plain name: the recipe viewers' stand-ins lay them out). */
    public List<Ingredient> parts() { return List.of(template, base, addition); }

    /** None listed: the three places are only reachable through the fields. */
    @Override public List<Ingredient> m_7527_() { return List.of(); }
}
