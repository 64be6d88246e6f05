// Stand-in for net.minecraft.core.component.DataComponents: the data kinds an item stack can carry.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Integer> DAMAGE = integer("damage");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            c -> StringTag.valueOf(c.getString()), t -> t instanceof StringTag s ? Component.literal(s.value()) : null);
    /**
     * Lore is one string here, unlike Minecraft, whose lore component holds a list of text lines.
     */
    public static final DataComponentType<String> LORE = text("lore");
    /**
     * Enchantments are one string here; in Minecraft this component maps each enchantment to its
     * level.
     */
    public static final DataComponentType<String> ENCHANTMENTS = text("enchantments");
    public static final DataComponentType<Integer> REPAIR_COST = integer("repair_cost");
    public static final DataComponentType<Boolean> UNBREAKABLE = register("unbreakable",
            ByteTag::valueOf, t -> t instanceof ByteTag b ? b.value() != 0 : null);

    private static DataComponentType<Integer> integer(String id) {
        return register(id, IntTag::valueOf, t -> t instanceof IntTag i ? i.value() : null);
    }

    private static DataComponentType<String> text(String id) {
        return register(id, StringTag::valueOf, t -> t instanceof StringTag s ? s.value() : null);
    }

    private static <T> DataComponentType<T> register(String id, Function<T, Tag> write, Function<Tag, T> read) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                Identifier.fromNamespaceAndPath("minecraft", id), new DataComponentType<>(write, read));
    }
}
