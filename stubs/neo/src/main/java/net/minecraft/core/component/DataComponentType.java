// Stand-in for net.minecraft.core.component.DataComponentType: a kind of data an item stack carries.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final Function<T, Tag> write;
    private final Function<Tag, T> read;

    public DataComponentType(Function<T, Tag> write, Function<Tag, T> read) {
        this.write = write;
        this.read = read;
    }

    /** The value as a tag, for saving. */
    public Tag write(T value) { return write.apply(value); }

    /** The value back from its tag; null when the tag is not of this kind. */
    public T read(Tag tag) { return read.apply(tag); }

    @Override public String toString() {
        var id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "unregistered component" : id.toString();
    }
}
