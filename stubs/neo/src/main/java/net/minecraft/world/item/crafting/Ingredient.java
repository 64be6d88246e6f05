// Stand-in for net.minecraft.world.item.crafting.Ingredient: the items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public final class Ingredient {
    private final List<ItemLike> items;

    private Ingredient(List<ItemLike> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(List.of(items));
    }

    /** Whether the stack is one of the accepted items. */
    public boolean test(ItemStack stack) {
        for (ItemLike i : items) if (stack.is(i.asItem())) return true;
        return false;
    }

    /** The accepted items, one after the other. */
    public SlotDisplay display() {
        List<SlotDisplay> each = new ArrayList<>();
        for (ItemLike i : items) each.add(new SlotDisplay.ItemStackSlotDisplay(new ItemStack(i)));
        return each.size() == 1 ? each.get(0) : new SlotDisplay.Composite(each);
    }
}
