// Stand-in for net.minecraft.world.item.ItemStack: a count of an item with its data.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    /** Stacks as NBT, {id, count, components}; the empty stack is an empty compound. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack s) {
            // Only the NBT ops are accepted, unlike Minecraft's codec, which works with any
            // DynamicOps.
            if (ops != NbtOps.INSTANCE) return DataResult.error("Only NBT is supported: " + ops);
            CompoundTag tag = new CompoundTag();
            if (!s.isEmpty()) {
                tag.putString("id", BuiltInRegistries.ITEM.getKey(s.item).toString());
                tag.putInt("count", s.count);
                if (!s.components.isEmpty()) {
                    CompoundTag c = new CompoundTag();
                    for (var e : s.components.entrySet())
                        c.put(e.getKey().toString(), ((DataComponentType<Object>) e.getKey()).write(e.getValue()));
                    tag.put("components", c);
                }
            }
            return DataResult.success((T) tag);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag)) return DataResult.error("Not a compound tag: " + input);
            if (tag.isEmpty()) return DataResult.success(EMPTY);
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(tag.getStringOr("id", "")));
            if (item.isEmpty()) return DataResult.error("Unknown item: " + tag.get("id"));
            // Any count is taken as it stands, unlike Minecraft's codec, which accepts only 1 to
            // 99.
            ItemStack s = new ItemStack(item.get(), tag.getIntOr("count", 1));
            CompoundTag c = tag.getCompoundOrEmpty("components");
            for (String k : c.keySet()) {
                var type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(Identifier.tryParse(k));
                Object value = type.map(t -> t.read(c.get(k))).orElse(null);
                if (value == null) return DataResult.error("Bad component " + k + ": " + c.get(k));
                s.components.put(type.get(), value);
            }
            return DataResult.success(s);
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void grow(int by) { count += by; }

    public void shrink(int by) { count -= by; }

    /** Takes up to n off this stack as a new stack. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    /**
     * The size comes from the item alone and components are ignored, unlike Minecraft, which reads
     * the MAX_STACK_SIZE component.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.maxStackSize(); }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.components.putAll(components);
        return s;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.maxDamage() > 0 && !Boolean.TRUE.equals(components.get(DataComponents.UNBREAKABLE));
    }

    public boolean isDamaged() {
        return isDamageableItem() && (Integer) components.getOrDefault(DataComponents.DAMAGE, 0) > 0;
    }

    /** The damage is data only while it differs from the item's default of none. */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, damage > 0 ? Math.min(damage, item.maxDamage()) : null);
    }

    public Component getHoverName() {
        Object name = components.get(DataComponents.CUSTOM_NAME);
        return name instanceof Component c ? c : isEmpty() ? Items.AIR.name() : item.name();
    }

    public DataComponentPatch getComponentsPatch() { return DataComponentPatch.of(components); }

    public Holder<Item> typeHolder() { return getItem().builtInRegistryHolder(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
