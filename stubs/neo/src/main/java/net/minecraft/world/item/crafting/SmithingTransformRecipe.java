// Stand-in for net.minecraft.world.item.crafting.SmithingTransformRecipe: template, base and addition upgraded into a result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;

public class SmithingTransformRecipe implements Recipe<Object> {
    /**
     * Template and addition are required here; the game's recipe lets either be absent.
     */
    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;
    private final ItemStack result;

    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override public RecipeType<?> getType() { return RecipeType.SMITHING; }

    @Override public List<RecipeDisplay> display() {
        return List.of(new SmithingRecipeDisplay(template.display(), base.display(), addition.display(),
                new SlotDisplay.ItemStackSlotDisplay(result), new SlotDisplay.ItemStackSlotDisplay(new ItemStack(Items.SMITHING_TABLE))));
    }
}
