// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu: slots over containers, and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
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

    /** The player's 27 places and the hotbar below them, from top (plain name). */
    protected void addInventory(Inventory inv, int top) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, 9 + c + r * 9, 8 + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, top + 58));
    }

    /** The menu closes: the stack on the cursor goes back to the player. */
    public void m_6877_(Player player) {
        // What does not fit is lost here; Minecraft drops it at the player's feet.
        if (!carried.m_41619_()) player.m_150109_().m_36054_(carried);
        carried = ItemStack.f_41583_;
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
        // Out-of-range slots do nothing here, including the outside click that Minecraft uses to
        // drop the cursor stack.
        if (i < 0 || i >= f_38839_.size()) return;
        Slot s = f_38839_.get(i);
        ItemStack in = s.m_7993_();
        if (s instanceof ResultSlot r) { take(r, type); return; }
        // Every type other than QUICK_MOVE acts as PICKUP here; Minecraft also handles hotbar-key
        // swaps, throws, clones and double-click gathering.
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

    /** Takes a crafted result: onto the cursor (all of it, onto an equal stack when it fits), or Shift: crafted again and again into the other slots while it fits. */
    private void take(ResultSlot r, ClickType type) {
        ItemStack out = r.m_7993_();
        if (out.m_41619_()) return;
        if (type == ClickType.QUICK_MOVE) {
            while (!out.m_41619_() && room(r, out) >= out.m_41613_()) {
                quickMove(r);
                r.taken();
                ItemStack next = r.m_7993_();
                if (!ItemStack.m_150942_(next, out)) break;
                out = next;
            }
            return;
        }
        if (carried.m_41619_()) carried = out.m_41777_();
        else if (ItemStack.m_150942_(carried, out) && carried.m_41613_() + out.m_41613_() <= carried.maxStackSize())
            carried = carried.m_255036_(carried.m_41613_() + out.m_41613_());
        else return;
        r.taken();
    }

    /** How many of the stack a Shift-click from the slot can move. */
    private int room(Slot from, ItemStack s) {
        int n = 0;
        for (Slot to : f_38839_) {
            if (!across(from, to) || !to.m_5857_(s)) continue;
            ItemStack h = to.m_7993_();
            if (h.m_41619_()) n += to.m_5866_(s);
            else if (ItemStack.m_150942_(h, s)) n += Math.max(0, to.m_5866_(h) - h.m_41613_());
        }
        return n;
    }

    private static ItemStack less(ItemStack s, int n) { return s.m_41613_() == n ? ItemStack.f_41583_ : s.m_255036_(s.m_41613_() - n); }

    /** Where a Shift-click moves a stack: from the player's places into the other containers (not a crafting grid), from the others into the player's. */
    private static boolean across(Slot from, Slot to) {
        boolean own = from.f_40218_ instanceof Inventory;
        return own ? !(to.f_40218_ instanceof Inventory) && !(to.f_40218_ instanceof CraftingContainer) : to.f_40218_ instanceof Inventory;
    }

    /** Moves the slot's stack across (see across): onto equal stacks first, then into empty ones. */
    private void quickMove(Slot from) {
        ItemStack s = from.m_7993_();
        if (s.m_41619_()) return;
        int left = s.m_41613_();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            // Slots are tried in ascending order both ways; Minecraft's chest moves stacks into
            // the player's places from the last slot backward.
            for (Slot to : f_38839_) {
                if (left <= 0) break;
                if (!across(from, to) || !to.m_5857_(s)) continue;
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
