// Stand-in for JEI's vanilla recipe categories (crafting, smelting, smithing): what each shows and where its slots sit.
package mezz.jei.library.plugins.vanilla;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;

public final class VanillaCategory implements IRecipeCategory<RecipeHolder<?>> {
    /** A slot of a layout: its role, its place in the category's area and the stacks it can show. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {}

    public static final VanillaCategory CRAFTING = new VanillaCategory("crafting", "Crafting", 116, 54, new ItemStack(Items.CRAFTING_TABLE));
    public static final VanillaCategory SMELTING = new VanillaCategory("smelting", "Smelting", 82, 54, new ItemStack(Items.FURNACE));
    public static final VanillaCategory SMITHING = new VanillaCategory("smithing", "Smithing", 108, 28, new ItemStack(Items.SMITHING_TABLE));
    /**
     * Only three categories are here, while JEI's vanilla plugin registers many more, such as
     * stonecutting, blasting, smoking, campfire cooking, brewing, anvil and fuel.
     */
    public static final List<VanillaCategory> ALL = List.of(CRAFTING, SMELTING, SMITHING);

    private final RecipeType<RecipeHolder<?>> type;
    private final String title;
    private final int width, height;
    private final ItemStack catalyst;

    private VanillaCategory(String path, String title, int width, int height, ItemStack catalyst) {
        this.type = new RecipeType<>(Identifier.fromNamespaceAndPath("minecraft", path));
        this.title = title;
        this.width = width;
        this.height = height;
        this.catalyst = catalyst;
    }

    @Override public RecipeType<RecipeHolder<?>> getRecipeType() { return type; }

    @Override public Component getTitle() { return Component.literal(title); }

    /** The station's item. */
    @Override public IDrawable getIcon() {
        return new IDrawable() {
            @Override public int getWidth() { return 16; }

            @Override public int getHeight() { return 16; }

            @Override public void draw(GuiGraphicsExtractor g, int x, int y) { g.item(catalyst, x, y); }
        };
    }

    @Override public int getWidth() { return width; }

    @Override public int getHeight() { return height; }

    /** The stations whose recipes these are. */
    public List<ItemStack> catalysts() { return List.of(catalyst); }

    /** Whether the game recipe is one of this category's. */
    public boolean holds(RecipeHolder<?> h) {
        // Only transform recipes count as smithing in this stub, while JEI's smithing category
        // also shows smithing trim recipes.
        return this == CRAFTING ? h.value() instanceof CraftingRecipe
                : this == SMELTING ? h.value() instanceof AbstractCookingRecipe && h.value().getType() == net.minecraft.world.item.crafting.RecipeType.SMELTING
                : h.value() instanceof SmithingTransformRecipe;
    }

    private static List<ItemStack> stacks(SlotDisplay d) {
        return d.resolveForStacks(new ContextMap());
    }

    /** The recipe's slots as this category lays them out: a 3x3 grid and the result; one input; the three smithing parts. */
    public List<Slot> slots(RecipeHolder<?> h) {
        RecipeDisplay d = h.value().display().get(0);
        List<Slot> out = new ArrayList<>();
        if (d instanceof ShapedCraftingRecipeDisplay s) {
            for (int i = 0; i < s.ingredients().size(); i++)
                out.add(new Slot(RecipeIngredientRole.INPUT, (i % s.width()) * 18, (i / s.width()) * 18, stacks(s.ingredients().get(i))));
        } else if (d instanceof ShapelessCraftingRecipeDisplay s) {
            for (int i = 0; i < s.ingredients().size(); i++)
                out.add(new Slot(RecipeIngredientRole.INPUT, (i % 3) * 18, (i / 3) * 18, stacks(s.ingredients().get(i))));
        } else if (d instanceof FurnaceRecipeDisplay f) {
            out.add(new Slot(RecipeIngredientRole.INPUT, 0, 0, stacks(f.ingredient())));
        } else if (d instanceof SmithingRecipeDisplay s) {
            out.add(new Slot(RecipeIngredientRole.INPUT, 0, 0, stacks(s.template())));
            out.add(new Slot(RecipeIngredientRole.INPUT, 18, 0, stacks(s.base())));
            out.add(new Slot(RecipeIngredientRole.INPUT, 36, 0, stacks(s.addition())));
        }
        int outX = this == CRAFTING ? 94 : this == SMELTING ? 60 : 90, outY = this == SMITHING ? 0 : 18;
        out.add(new Slot(RecipeIngredientRole.OUTPUT, outX, outY, stacks(d.result())));
        return out;
    }
}
