// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: a count of one item, with its NBT.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    /**
     * Fixed once made, while Minecraft's stacks change their count in place, so here every change
     * builds a new stack.
     */
    private final int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** Whether there is nothing here. */
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }

    /** The item; null for the empty stack. */
    public Item m_41720_() { return m_41619_() ? null : item; }

    /** Whether it is of the item. */
    public boolean m_150930_(Item i) { return m_41720_() == i; }

    /** How many; 0 when empty. */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** How many fit in one stack (plain name). */
    public int maxStackSize() { return item == null ? 64 : item.maxStackSize(); }

    /** The name shown for it. */
    public Component m_41786_() { return Component.m_237113_(m_41619_() ? "Air" : item.name()); }

    /** A copy with its own NBT. */
    public ItemStack m_41777_() { return m_255036_(m_41613_()); }

    /** A copy with another count. */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, n);
        s.tag = tag == null ? null : tag.m_6426_();
        return s;
    }

    /** Whether it wears with use. */
    public boolean m_41763_() {
        return !m_41619_() && item.maxDamage() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** Whether it has worn. */
    public boolean m_41768_() { return m_41763_() && tag != null && tag.m_128451_("Damage") > 0; }

    /** Sets how worn it is, kept in the NBT as "Damage". */
    public void m_41721_(int damage) {
        if (tag == null) tag = new CompoundTag();
        tag.m_128405_("Damage", Math.max(0, damage));
    }

    /** The NBT, or null. */
    public CompoundTag m_41783_() { return tag; }

    /** The item's tags. */
    public Stream<TagKey<Item>> m_204131_() { return m_41619_() ? Stream.empty() : item.tags.stream(); }

    /** Writes id, count and NBT into out and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41619_() ? null : BuiltInRegistries.f_257033_.m_7981_(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** The stack saved by m_41739_; empty for an unknown item. */
    public static ItemStack m_41712_(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.m_135820_(in.m_128461_("id"))).orElse(null);
        if (item == null) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) s.tag = in.m_128469_("tag").m_6426_();
        return s.m_41619_() ? f_41583_ : s;
    }

    /** Same item and equal NBT; counts aside. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.item == b.item && Objects.equals(a.tag, b.tag);
    }

    @Override public String toString() { return m_41613_() + " " + (m_41619_() ? "minecraft:air" : item); }
}
