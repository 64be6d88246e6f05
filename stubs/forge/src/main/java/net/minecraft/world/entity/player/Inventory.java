// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: a player's 36 main places, 4 armor and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** Main places: 0-8 the hotbar, 9-35 the rest. */
    public final List<ItemStack> f_35974_ = places(36);
    /** Armor. */
    public final List<ItemStack> f_35975_ = places(4);
    /** Offhand. */
    public final List<ItemStack> f_35976_ = places(1);
    /** Its owner (plain field). */
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> places(int n) { return new ArrayList<>(Collections.nCopies(n, ItemStack.f_41583_)); }

    @Override public int size() { return 41; }

    /**
     * An index of 41 or more reaches the offhand here; Minecraft gives an empty stack for any
     * index past 40.
     */
    private List<ItemStack> part(int i) { return i < 36 ? f_35974_ : i < 40 ? f_35975_ : f_35976_; }
    private static int at(int i) { return i < 36 ? i : i < 40 ? i - 36 : 0; }

    @Override public ItemStack get(int i) { return part(i).get(at(i)); }

    @Override public void m_6836_(int i, ItemStack stack) { part(i).set(at(i), stack == null ? ItemStack.f_41583_ : stack); }

    /** Puts the stack into the main places, onto equal stacks first, then into empty ones; false when some is left over. */
    public boolean m_36054_(ItemStack stack) {
        // The given stack keeps its count here; Minecraft shrinks it by what was put away.
        int left = stack.m_41613_();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < f_35974_.size() && left > 0; i++) {
                ItemStack h = f_35974_.get(i);
                boolean fits = pass == 0 ? !h.m_41619_() && ItemStack.m_150942_(h, stack) : h.m_41619_();
                if (!fits) continue;
                int n = Math.min(left, Math.min(64, stack.maxStackSize()) - h.m_41613_());
                if (n <= 0) continue;
                f_35974_.set(i, stack.m_255036_(h.m_41613_() + n));
                left -= n;
            }
        }
        return left == 0;
    }
}
