// Stand-in for net.minecraft.world.entity.player.Inventory: a player's 36 slots, armour and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 are the hotbar, 9-35 the rest; 36-39 the armour from feet to head, 40 the offhand. */
public class Inventory implements Container {
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS,
            EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public Inventory(Player player) {
        this.player = player;
    }

    /** The 36 main slots, live. */
    public List<ItemStack> getNonEquipmentItems() { return items; }

    ItemStack getEquipment(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return items.size() + EQUIPMENT.length; }

    @Override public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < items.size()) return items.get(slot);
        int e = slot - items.size();
        return e >= 0 && e < EQUIPMENT.length ? getEquipment(EQUIPMENT[e]) : ItemStack.EMPTY;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else equipment.put(EQUIPMENT[slot - items.size()], stack);
    }

    /** Puts the stack into the main slots, onto like stacks first; what does not fit stays in it. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack have = items.get(i);
                // Like stacks are searched from slot 0 here; Minecraft tries the selected hotbar
                // slot and the offhand first.
                if (pass == 0 && (have.isEmpty() || !ItemStack.isSameItemSameComponents(have, stack))) continue;
                if (pass == 1 && !have.isEmpty()) continue;
                int room = Math.min(getMaxStackSize(), stack.getMaxStackSize()) - have.getCount();
                if (room <= 0) continue;
                if (have.isEmpty()) items.set(i, stack.split(room));
                else have.grow(stack.split(room).getCount());
            }
        }
        return stack.isEmpty();
    }
}
