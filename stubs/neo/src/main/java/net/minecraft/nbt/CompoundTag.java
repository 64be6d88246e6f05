// Stand-in for net.minecraft.nbt.CompoundTag: named tags.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean contains(String key) { return tags.containsKey(key); }

    public Set<String> keySet() { return Collections.unmodifiableSet(tags.keySet()); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Tag get(String key) { return tags.get(key); }

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    /** The number under the key, whichever width it was stored at. */
    private Optional<Long> number(String key) {
        // Short, float and double tags are not read as numbers here, unlike Minecraft, where any
        // numeric tag is accepted and narrowed.
        Tag t = tags.get(key);
        if (t instanceof ByteTag b) return Optional.of((long) b.value());
        if (t instanceof IntTag i) return Optional.of((long) i.value());
        if (t instanceof LongTag l) return Optional.of(l.value());
        return Optional.empty();
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public String getStringOr(String key, String def) { return getString(key).orElse(def); }

    public boolean getBooleanOr(String key, boolean def) { return number(key).map(n -> n != 0).orElse(def); }

    public int getIntOr(String key, int def) { return number(key).map(Long::intValue).orElse(def); }

    public long getLongOr(String key, long def) { return number(key).orElse(def); }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.toString(); }
}
