/*
 * Stores a save tree in a vanilla compound tag, so every read and write goes straight to that tag
 * and nothing is cached beside it. read and write move whole trees between disk and memory, write
 * going through a temp file that is then moved over the save. The getters give a default instead
 * of failing on a missing key, and the putters write into the same tag. Trees and lists of trees
 * are kept as nested compound tags, so the other NeoTree's tag is the one put.
 */
package net.pelsator.anrro.neo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelsator.anrro.drill.SaveTree;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A {@link SaveTree} over a vanilla {@link CompoundTag}, so the saved file is
 * ordinary NBT.
 */
public final class NeoTree implements SaveTree {

    /**
     * The wrapped tag; every getter and putter works on it directly.
     */
    final CompoundTag nbt;

    /**
     * A new tree starts from an empty compound.
     */
    public NeoTree() { this(new CompoundTag()); }
    public NeoTree(CompoundTag nbt) { this.nbt = nbt; }

    /**
     * Returns null, not an exception, when the path is missing or is not a regular file, so
     * callers must check for null. Read errors on an existing file still throw.
     */
    public static NeoTree read(File file) throws IOException {
        if (!file.isFile()) { return null; }
        return new NeoTree(NbtIo.read(file.toPath()));
    }

    /**
     * The tree is cast to NeoTree, so passing any other SaveTree implementation throws
     * ClassCastException. Missing parent folders are created first. A path with no parent skips
     * that step.
     */
    public static void write(SaveTree tree, File file) throws IOException {
        File dir = file.getParentFile();
        // mkdirs runs only when the folder is absent, and a false result from it becomes an
        // IOException before any file is written.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // Write a temp file first, then move it over the save.
        File tmp = new File(file.getPath() + ".tmp");
        // The temp name is the save's path with ".tmp" appended, in the same folder; if this write
        // throws, the existing save has not yet been touched.
        NbtIo.write(((NeoTree) tree).nbt, tmp.toPath());
        // REPLACE_EXISTING is needed because the save normally exists already. Without it the move
        // fails with FileAlreadyExistsException.
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * True for a value of any tag kind under the key.
     */
    @Override public boolean has(String key) { return nbt.contains(key); }

    @Override public Set<String> keys() { return nbt.keySet(); }

    // A missing key, or a value of another kind, reads as "", false or 0.
    @Override public String getString(String key) { return nbt.getStringOr(key, ""); }

    @Override public boolean getBoolean(String key) { return nbt.getBooleanOr(key, false); }

    @Override public int getInt(String key) { return nbt.getIntOr(key, 0); }

    @Override public long getLong(String key) { return nbt.getLongOr(key, 0L); }

    /**
     * A missing key gives a tree over an empty compound rather than null, so callers can chain
     * reads without null checks.
     */
    @Override public SaveTree getTree(String key) {
        return new NeoTree(nbt.getCompoundOrEmpty(key));
    }

    @Override public List<SaveTree> getTrees(String key) {
        ListTag l = nbt.getListOrEmpty(key);
        List<SaveTree> out = new ArrayList<>();
        // Elements that are not compound tags are skipped.
        for (int i = 0; i < l.size(); i++) {
            // getCompound gives an Optional, so a list of compound, string, compound yields two
            // trees, in list order.
            l.getCompound(i).ifPresent(c -> out.add(new NeoTree(c)));
        }
        return out;
    }

    @Override public List<String> getStrings(String key) {
        ListTag l = nbt.getListOrEmpty(key);
        List<String> out = new ArrayList<>();
        // Elements that are not string tags are skipped.
        for (int i = 0; i < l.size(); i++) { l.getString(i).ifPresent(out::add); }
        return out;
    }

    /**
     * Always returns a compound tag, whatever kind of value is stored under the key.
     */
    @Override public Object getBlob(String key) { return nbt.getCompoundOrEmpty(key); }

    @Override public void putString(String key, String value) {
        nbt.putString(key, value);
    }

    @Override public void putBoolean(String key, boolean value) {
        nbt.putBoolean(key, value);
    }

    @Override public void putInt(String key, int value) {
        nbt.putInt(key, value);
    }

    @Override public void putLong(String key, long value) {
        nbt.putLong(key, value);
    }

    @Override public void putTree(String key, SaveTree value) {
        // This casts, so the value must be a NeoTree.
        nbt.put(key, ((NeoTree) value).nbt);
    }

    @Override public void putTrees(String key, List<SaveTree> value) {
        ListTag l = new ListTag();
        // Every element must be a NeoTree, or this throws ClassCastException partway through the
        // list.
        for (SaveTree t : value) { l.add(((NeoTree) t).nbt); }
        nbt.put(key, l);
    }

    @Override public void putStrings(String key, List<String> value) {
        ListTag l = new ListTag();
        // Each string becomes its own StringTag in list order, so getStrings reads them back in
        // the same order.
        for (String s : value) { l.add(StringTag.valueOf(s)); }
        // put replaces any earlier value under the key, whatever its kind.
        nbt.put(key, l);
    }

    @Override public void putBlob(String key, Object value) {
        // Anything that is not a Tag, null included, is silently dropped, and the key is left as
        // it was.
        if (value instanceof Tag) { nbt.put(key, (Tag) value); }
    }

    /**
     * Hands out a NeoTree, which is what putTree and putTrees require of their values.
     */
    @Override public SaveTree newTree() { return new NeoTree(); }
}
