// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: named tags, the NBT tree's nodes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    public CompoundTag() {}

    /** Every key. */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** Whether the key is present. */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** The tag under the key, or null. */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** Whether there are no keys. */
    public boolean m_128456_() { return tags.isEmpty(); }

    /** Removes the key. */
    public void m_128473_(String key) { tags.remove(key); }

    /** Puts a tag under the key and returns the one it replaced. */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("null tag for " + key);
        return tags.put(key, value);
    }

    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    public void m_128379_(String key, boolean value) { m_128365_(key, new ByteTag((byte) (value ? 1 : 0))); }
    public void m_128405_(String key, int value) { m_128365_(key, new IntTag(value)); }
    public void m_128356_(String key, long value) { m_128365_(key, new LongTag(value)); }
    /** Puts a byte (plain name: not called by the port; item counts use it). */
    public void putByte(String key, byte value) { m_128365_(key, new ByteTag(value)); }

    /** The string under the key, or "". */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag t ? t.value : ""; }

    /** The boolean under the key (a non-zero byte), or false. */
    public boolean m_128471_(String key) { return number(key) != 0; }

    /** The int under the key, or 0. */
    public int m_128451_(String key) { return (int) number(key); }

    /** The long under the key, or 0. */
    public long m_128454_(String key) { return number(key); }

    /**
     * Any byte, int or long is read whole here, so m_128471_ is true for an int of 256;
     * Minecraft's boolean reads the value cut to a byte first, which gives false.
     */
    private long number(String key) {
        Tag t = tags.get(key);
        if (t instanceof ByteTag b) return b.value;
        if (t instanceof IntTag i) return i.value;
        if (t instanceof LongTag l) return l.value;
        return 0;
    }

    /** The compound under the key, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under the key when its elements are of the given type (or it is empty), else an empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    @Override public byte id() { return COMPOUND; }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().id());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag read(DataInput in, int depth) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte type; (type = in.readByte()) != 0; ) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(type, in, depth + 1));
        }
        return c;
    }

    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    /** Keys in sorted order, so equal tags read the same. */
    @Override public String toString() {
        StringBuilder s = new StringBuilder("{");
        for (String k : new TreeSet<>(tags.keySet())) s.append(s.length() > 1 ? "," : "").append(k).append(':').append(tags.get(k));
        return s.append('}').toString();
    }
}
