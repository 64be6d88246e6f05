package net.pelsator.anrro.drill;

import java.util.List;
import java.util.Set;

/**
 * Typed key-value tree for saved data, with getters and setters for strings, booleans, ints,
 * longs, nested trees, lists of trees or strings and opaque blobs; has and keys probe contents,
 * and newTree creates child nodes to attach with putTree.
 */
public interface SaveTree {

    boolean has(String key);

    Set<String> keys();

    String getString(String key);

    boolean getBoolean(String key);

    int getInt(String key);

    long getLong(String key);

    SaveTree getTree(String key);

    List<SaveTree> getTrees(String key);

    List<String> getStrings(String key);

    Object getBlob(String key);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putTree(String key, SaveTree value);

    void putTrees(String key, List<SaveTree> value);

    void putStrings(String key, List<String> value);

    void putBlob(String key, Object blob);

    SaveTree newTree();
}
