/*
 * Keeps a save tree as string keys mapped to values in a LinkedHashMap, so keys stay in insertion
 * order. Plain values are stored as they are, while lists and blobs are wrapped in private holder
 * types. Each getter looks the key up through one type check and falls back to a fixed default
 * when the key is missing or holds another type.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link SaveTree} held in memory.
 *
 * <p>Keys keep their insertion order. A value read with the wrong type reads
 * as the type's default. Blobs come back exactly as they went in.</p>
 */
public final class MemoryTree implements SaveTree {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Gives back the stored value only when it is an instance of kind, so a missing key, a null
     * value and a value of another type all come back as null, and each getter turns that null
     * into its default.
     */
    private Object get(String key, Class<?> kind) {
        Object value = values.get(key);
        return kind.isInstance(value) ? value : null;
    }

    @Override public boolean has(String key) { return values.containsKey(key); }
    /**
     * Copies the key set, so the returned set does not change when later puts add keys.
     */
    @Override public Set<String> keys() { return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet())); }
    @Override public String getString(String key) { Object v = get(key, String.class); return v == null ? "" : (String) v; }
    @Override public boolean getBoolean(String key) { return Boolean.TRUE.equals(get(key, Boolean.class)); }
    /**
     * Reading through Number lets a value stored by putLong come back here; intValue truncates, so
     * a long of 4294967301 reads as 5.
     */
    @Override public int getInt(String key) { Object v = get(key, Number.class); return v == null ? 0 : ((Number) v).intValue(); }
    @Override public long getLong(String key) { Object v = get(key, Number.class); return v == null ? 0L : ((Number) v).longValue(); }
    /**
     * A missing or mistyped tree reads as a new empty tree that is not stored, so writes to it are
     * kept only if it is put back with putTree.
     */
    @Override public SaveTree getTree(String key) { Object v = get(key, SaveTree.class); return v == null ? new MemoryTree() : (SaveTree) v; }
    @Override public List<SaveTree> getTrees(String key) { Object v = get(key, Trees.class); return v == null ? Collections.emptyList() : ((Trees) v).list; }
    @Override public List<String> getStrings(String key) { Object v = get(key, Strings.class); return v == null ? Collections.emptyList() : ((Strings) v).list; }
    @Override public Object getBlob(String key) { Object v = get(key, Blob.class); return v == null ? null : ((Blob) v).value; }

    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putLong(String key, long value) { values.put(key, value); }
    @Override public void putTree(String key, SaveTree value) { values.put(key, value); }
    /**
     * Copies the list, so later changes to the caller's list do not reach the stored one.
     */
    @Override public void putTrees(String key, List<SaveTree> value) { values.put(key, new Trees(new ArrayList<>(value))); }
    @Override public void putStrings(String key, List<String> value) { values.put(key, new Strings(new ArrayList<>(value))); }
    @Override public void putBlob(String key, Object value) { values.put(key, new Blob(value)); }
    @Override public SaveTree newTree() { return new MemoryTree(); }

    /** Wrappers, so lists and blobs are told apart from plain values by type. */
    private static final class Trees { final List<SaveTree> list; Trees(List<SaveTree> list) { this.list = list; } }
    private static final class Strings { final List<String> list; Strings(List<String> list) { this.list = list; } }
    private static final class Blob { final Object value; Blob(Object value) { this.value = value; } }
}
