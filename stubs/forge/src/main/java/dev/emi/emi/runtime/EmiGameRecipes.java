// Stand-in for EMI's recipe registry: the game's crafting, smelting and smithing recipes as EMI recipes with their widgets, by category and output, and each category's workstation.
package dev.emi.emi.runtime;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

/** EMI's recipe manager over the game's recipes (those made in code or missing an item left out). */
final class EmiGameRecipes implements EmiRecipeManager {

    /**
     * Only these three categories come back here, while EMI's manager lists every registered
     * category, such as blasting and stonecutting.
     */
    private static final List<EmiRecipeCategory> CATEGORIES = List.of(VanillaEmiRecipeCategories.CRAFTING,
            VanillaEmiRecipeCategories.SMELTING, VanillaEmiRecipeCategories.SMITHING);
    private static final Map<EmiRecipeCategory, ItemStack> STATIONS = Map.of(VanillaEmiRecipeCategories.CRAFTING,
            new ItemStack(Items.f_41960_), VanillaEmiRecipeCategories.SMELTING, new ItemStack(Items.f_41962_),
            VanillaEmiRecipeCategories.SMITHING, new ItemStack(Items.f_42775_));

    private final List<EmiRecipe> recipes = new ArrayList<>();

    EmiGameRecipes(Collection<Recipe<?>> all) {
        for (Recipe<?> r : all) {
            if (r.m_5598_() || r.m_142505_()) continue;
            // Only crafting, smelting and smithing-transform recipes become EMI recipes here;
            // blasting, smoking, campfire, stonecutting and smithing-trim recipes are dropped,
            // where EMI shows them too.
            if (r instanceof CraftingRecipe || r instanceof SmeltingRecipe || r instanceof SmithingTransformRecipe)
                recipes.add(new Game(r));
        }
    }

    @Override public List<EmiRecipeCategory> getCategories() { return CATEGORIES; }

    @Override public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        ItemStack s = STATIONS.get(category);
        return s == null ? List.of() : List.of(EmiStack.of(s));
    }

    @Override public List<EmiRecipe> getRecipes(EmiRecipeCategory category) {
        return recipes.stream().filter(r -> r.getCategory() == category).toList();
    }

    /** The recipes with an output of the stack's item. */
    @Override public List<EmiRecipe> getRecipesByOutput(EmiStack stack) {
        return recipes.stream().filter(r -> r.getOutputs().stream()
                .anyMatch(o -> o.getItemStack().m_41720_() == stack.getItemStack().m_41720_())).toList();
    }

    /** The stacks one ingredient accepts. */
    private record Accepts(List<EmiStack> getEmiStacks) implements EmiIngredient {
        @Override public long getAmount() { return 1; }
    }

    /** A slot of a recipe's display and what it shows: the first stack of the ingredient. */
    private static final class Slot extends Widget {
        private final Bounds bounds;
        private final EmiIngredient shows;

        Slot(int x, int y, EmiIngredient shows) {
            this.bounds = new Bounds(x, y, 18, 18);
            this.shows = shows;
        }

        @Override public Bounds getBounds() { return bounds; }

        /**
         * Draws a flat grey box and only the first accepted stack, where EMI's slot draws its slot
         * texture and cycles through every stack the ingredient accepts.
         */
        @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            int x = bounds.x(), y = bounds.y();
            g.m_280509_(x, y, x + 18, y + 18, 0xFF373737);
            g.m_280509_(x + 1, y + 1, x + 18, y + 18, 0xFF8B8B8B);
            if (shows == null || shows.getEmiStacks().isEmpty()) return;
            ItemStack s = shows.getEmiStacks().get(0).getItemStack();
            g.m_280480_(s, x + 1, y + 1);
            g.m_280370_(Minecraft.m_91087_().f_91062_, s, x + 1, y + 1);
        }
    }

    /** One of the game's recipes as EMI shows it: a 3x3 grid, or the cooked input, or the three smithing parts, then the output. */
    private static final class Game implements EmiRecipe {
        private final Recipe<?> recipe;
        private final EmiRecipeCategory category;
        private final List<EmiIngredient> inputs = new ArrayList<>();
        private final List<Slot> slots = new ArrayList<>();
        private final EmiStack output;
        private final int width;

        Game(Recipe<?> r) {
            recipe = r;
            output = EmiStack.of(r.m_8043_(RegistryAccess.f_243945_));
            List<Ingredient> in = r instanceof SmithingTransformRecipe s ? s.parts() : r.m_7527_();
            if (r instanceof CraftingRecipe) {
                category = VanillaEmiRecipeCategories.CRAFTING;
                int w = r instanceof ShapedRecipe s ? s.m_44220_() : 3;
                for (int i = 0; i < 9; i++) {
                    int at = i % 3 < w ? i / 3 * w + i % 3 : -1;
                    EmiIngredient ing = at >= 0 && at < in.size() ? ingredient(in.get(at)) : null;
                    if (ing != null) inputs.add(ing);
                    slots.add(new Slot(i % 3 * 18, i / 3 * 18, ing));
                }
                width = 118;
            } else {
                category = r instanceof SmeltingRecipe ? VanillaEmiRecipeCategories.SMELTING : VanillaEmiRecipeCategories.SMITHING;
                for (int i = 0; i < in.size(); i++) {
                    inputs.add(ingredient(in.get(i)));
                    slots.add(new Slot(i * 18, 0, inputs.get(i)));
                }
                // A smelting recipe here is 1 * 18 + 58 = 76 wide and 18 high, with no fuel, cook
                // time or experience shown, where EMI's cooking recipes show those.
                width = in.size() * 18 + 58;
            }
            slots.add(new Slot(width - 18, getDisplayHeight() / 2 - 9, output));
        }

        private static EmiIngredient ingredient(Ingredient i) {
            if (i == Ingredient.EMPTY) return null;
            return new Accepts(Arrays.stream(i.m_43908_()).map(EmiStack::of).toList());
        }

        @Override public EmiRecipeCategory getCategory() { return category; }
        @Override public ResourceLocation getId() { return recipe.m_6423_(); }
        @Override public List<EmiIngredient> getInputs() { return inputs; }
        @Override public List<EmiStack> getOutputs() { return List.of(output); }
        @Override public int getDisplayWidth() { return width; }
        @Override public int getDisplayHeight() { return category == VanillaEmiRecipeCategories.CRAFTING ? 54 : 18; }
        @Override public Recipe<?> getBackingRecipe() { return recipe; }

        /** The slots, and an arrow before the output. */
        @Override public void addWidgets(WidgetHolder widgets) {
            for (Slot s : slots) widgets.add(s);
            int ax = width - 40, ay = getDisplayHeight() / 2 - 4;
            widgets.add(new Widget() {
                @Override public Bounds getBounds() { return new Bounds(ax, ay, 16, 9); }

                @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
                    g.m_280056_(Minecraft.m_91087_().f_91062_, "\u2192", ax + 4, ay, 0xFF404040, false);
                }
            });
        }
    }
}
