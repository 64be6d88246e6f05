// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu: slots over containers, and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** The slots, by number. */
    public final List<Slot> f_38839_ = new ArrayList<>();
    /** The menu's id. */
    public final int f_38840_;
    private final MenuType<?> type;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> type, int id) {
        this.type = type;
        this.f_38840_ = id;
    }

    /** Adds a slot and numbers it (plain name). */
    protected Slot addSlot(Slot s) {
        s.f_40219_ = f_38839_.size();
        f_38839_.add(s);
        return s;
    }

    /** The menu's kind. */
    public MenuType<?> m_6772_() {
        if (type == null) throw new UnsupportedOperationException("menu has no type");
        return type;
    }

    /** The stack on the cursor. */
    public ItemStack m_142621_() { return carried; }

    /** A click on slot i: PICKUP takes or puts down (left all, right half or one), QUICK_MOVE moves the stack across (plain name). */
    public void clicked(int i, int button, ClickType type, Player player) {
        if (i < 0 || i >= f_38839_.size()) return;
        Slot s = f_38839_.get(i);
        ItemStack in = s.m_7993_();
        if (type == ClickType.QUICK_MOVE) { quickMove(s); return; }
        if (carried.m_41619_()) {
            if (in.m_41619_()) return;
            int n = button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2;
            carried = in.m_255036_(n);
            s.set(in.m_41613_() == n ? ItemStack.f_41583_ : in.m_255036_(in.m_41613_() - n));
        } else if (in.m_41619_()) {
            if (!s.m_5857_(carried)) return;
            int n = Math.min(button == 0 ? carried.m_41613_() : 1, s.m_5866_(carried));
            s.set(carried.m_255036_(n));
            carried = less(carried, n);
        } else if (ItemStack.m_150942_(in, carried)) {
            if (s.m_5857_(carried)) {
                int n = Math.min(button == 0 ? carried.m_41613_() : 1, s.m_5866_(in) - in.m_41613_());
                if (n <= 0) return;
                s.set(in.m_255036_(in.m_41613_() + n));
                carried = less(carried, n);
            } else if (carried.m_41613_() + in.m_41613_() <= carried.maxStackSize()) {
                carried = carried.m_255036_(carried.m_41613_() + in.m_41613_());
                s.set(ItemStack.f_41583_);
            }
        } else if (s.m_5857_(carried) && carried.m_41613_() <= s.m_5866_(carried)) {
            s.set(carried);
            carried = in;
        }
    }

    private static ItemStack less(ItemStack s, int n) { return s.m_41613_() == n ? ItemStack.f_41583_ : s.m_255036_(s.m_41613_() - n); }

    /** Moves the slot's stack into the slots of the other containers: onto equal stacks first, then into empty ones. */
    private void quickMove(Slot from) {
        ItemStack s = from.m_7993_();
        if (s.m_41619_()) return;
        int left = s.m_41613_();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (Slot to : f_38839_) {
                if (left <= 0) break;
                if (to.f_40218_ == from.f_40218_ || !to.m_5857_(s)) continue;
                ItemStack h = to.m_7993_();
                if (pass == 0 && !h.m_41619_() && ItemStack.m_150942_(h, s)) {
                    int n = Math.min(left, to.m_5866_(h) - h.m_41613_());
                    if (n > 0) { to.set(h.m_255036_(h.m_41613_() + n)); left -= n; }
                } else if (pass == 1 && h.m_41619_()) {
                    int n = Math.min(left, to.m_5866_(s));
                    to.set(s.m_255036_(n));
                    left -= n;
                }
            }
        }
        from.set(left == 0 ? ItemStack.f_41583_ : s.m_255036_(left));
    }
}
