// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.FurnaceBlockEntity: a placed furnace that burns fuel to smelt its input.
package net.minecraft.world.level.block.entity;

import java.util.function.ToIntFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class FurnaceBlockEntity extends SimpleContainer {
    /** Ticks each fuel item burns, 0 for what doesn't burn. */
    private final ToIntFunction<Item> burnTime;
    private int burning, cooked;

    /** Input 0, fuel 1, result 2. */
    public FurnaceBlockEntity(ToIntFunction<Item> burnTime) {
        super(3);
        this.burnTime = burnTime;
    }

    /** One game tick: while the input has a smelting recipe whose result fits, fuel burns and the input cooks (plain name). */
    public void tick(Level level) {
        AbstractCookingRecipe r = recipe(level, get(0));
        ItemStack out = r == null ? ItemStack.f_41583_ : r.m_8043_(RegistryAccess.f_243945_);
        boolean fits = r != null && (get(2).m_41619_() || ItemStack.m_150942_(get(2), out)
                && get(2).m_41613_() + out.m_41613_() <= get(2).maxStackSize());
        boolean lit = burning > 0;
        if (!lit && fits && !get(1).m_41619_() && burnTime.applyAsInt(get(1).m_41720_()) > 0) {
            burning = burnTime.applyAsInt(get(1).m_41720_());
            // Burnt fuel leaves nothing behind here, where Minecraft turns a lava bucket into an
            // empty bucket.
            m_6836_(1, less(get(1)));
            lit = true;
        }
        if (lit) burning--;
        if (!lit || !fits) {
            // Progress drops straight to 0 here, while Minecraft's furnace, once unlit, loses only
            // 2 ticks of progress each tick.
            cooked = 0;
            return;
        }
        if (++cooked < r.m_43753_()) return;
        cooked = 0;
        m_6836_(0, less(get(0)));
        m_6836_(2, get(2).m_41619_() ? out : get(2).m_255036_(get(2).m_41613_() + out.m_41613_()));
    }

    private static AbstractCookingRecipe recipe(Level level, ItemStack in) {
        if (in.m_41619_()) return null;
        for (Recipe<?> r : level.m_7465_().m_44051_())
            if (r.m_6671_() == RecipeType.f_44108_ && r instanceof AbstractCookingRecipe c && c.m_7527_().get(0).test(in)) return c;
        return null;
    }

    private static ItemStack less(ItemStack s) { return s.m_41613_() == 1 ? ItemStack.f_41583_ : s.m_255036_(s.m_41613_() - 1); }
}
