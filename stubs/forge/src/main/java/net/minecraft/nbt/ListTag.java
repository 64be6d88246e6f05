// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    /** The element type; 0 while empty. */
    private byte type;

    public ListTag() {}

    @Override public Tag get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }

    @Override public Tag set(int i, Tag t) { check(t); return items.set(i, t); }

    @Override public void add(int i, Tag t) { check(t); items.add(i, t); }

    @Override public Tag remove(int i) {
        Tag t = items.remove(i);
        if (items.isEmpty()) type = 0;
        return t;
    }

    private void check(Tag t) {
        if (t == null) throw new NullPointerException("null list element");
        if (type != 0 && t.id() != type) throw new UnsupportedOperationException("list of type " + type + " can't take " + t.id());
        type = t.id();
    }

    /** The element type. */
    byte elementType() { return type; }

    /** The compound at i, or an empty one when there is none. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The string at i, or "" when there is none. */
    public String m_128778_(int i) {
        // Any element that is not a string gives "" here; Minecraft gives that element's text form
        // instead.
        return i >= 0 && i < items.size() && items.get(i) instanceof StringTag s ? s.value : "";
    }

    @Override public byte id() { return LIST; }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }

    static ListTag read(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        if (n < 0) throw new IOException("negative NBT list size");
        ListTag l = new ListTag();
        for (int i = 0; i < n; i++) l.add(Tag.read(type, in, depth + 1));
        return l;
    }

    @Override public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : items) l.add(t.m_6426_());
        return l;
    }

    @Override public String toString() {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) s.append(i > 0 ? "," : "").append(items.get(i));
        return s.append(']').toString();
    }
}
