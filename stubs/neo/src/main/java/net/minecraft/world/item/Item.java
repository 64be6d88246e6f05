// Stand-in for net.minecraft.world.item.Item: a kind of item, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Holder.Reference<Item> holder = new Holder.Reference<>(this);

    /** An item that stacks to maxStackSize and, when maxDamage is above 0, wears out. */
    public Item(int maxStackSize, int maxDamage) {
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    @Override public Item asItem() { return this; }

    public Holder.Reference<Item> builtInRegistryHolder() { return holder; }

    int maxStackSize() { return maxStackSize; }

    int maxDamage() { return maxDamage; }

    /** The name shown for the item: its id's words, capitalised ("iron_ingot" gives "Iron Ingot"). */
    Component name() {
        // The name is a literal built from the id, unlike Minecraft's item names, which are
        // translatable components from the item's description id.
        var id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null) return Component.literal("Unregistered item");
        StringBuilder b = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(b.toString());
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
