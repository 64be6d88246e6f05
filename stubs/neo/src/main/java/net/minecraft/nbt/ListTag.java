// Stand-in for net.minecraft.nbt.ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag implements Tag {
    final List<Tag> list = new ArrayList<>();

    public int size() { return list.size(); }

    public boolean add(Tag t) { return list.add(t); }

    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<String> getString(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() { return list.toString(); }
}
