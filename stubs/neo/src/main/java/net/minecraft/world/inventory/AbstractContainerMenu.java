// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: the slots of an open container and the cursor stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack.isEmpty() ? ItemStack.EMPTY : stack; }

    /**
     * A click on a slot. PICKUP: button 0 takes the whole stack, puts all held down, adds to a like
     * stack or swaps; button 1 takes half (rounded up) or puts one down.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only PICKUP clicks do anything here; quick move, swap, clone, throw, drag and pick-all
        // are ignored, unlike Minecraft.
        if (input != ContainerInput.PICKUP || slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack in = slot.getItem();
        ItemStack held = getCarried();
        if (in.isEmpty()) {
            if (!held.isEmpty()) setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
        } else if (held.isEmpty()) {
            setCarried(slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2));
        } else if (slot.mayPlace(held)) {
            if (ItemStack.isSameItemSameComponents(in, held)) {
                setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
            } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                slot.set(held);
                setCarried(in);
            }
        } else if (ItemStack.isSameItemSameComponents(in, held)
                && held.getCount() + in.getCount() <= held.getMaxStackSize()) {
            held.grow(slot.remove(in.getCount()).getCount());
        }
    }
}
