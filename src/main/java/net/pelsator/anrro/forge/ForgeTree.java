/*
 * Wraps a vanilla compound tag as a SaveTree so saves are plain NBT. The static read and write
 * move a whole tree between file and memory, while each getter and putter forwards to the wrapped
 * compound under the same key. Child compounds are wrapped in new ForgeTree objects on the way out
 * and unwrapped by cast on the way in, so every SaveTree handed to write, putTree or putTrees must
 * be a ForgeTree.
 */
package net.pelsator.anrro.forge;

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
public final class ForgeTree implements SaveTree {

    /**
     * The backing compound; every put method writes into it, so a tree built over an existing
     * compound changes that compound.
     */
    final CompoundTag nbt;

    public ForgeTree() { this(new CompoundTag()); }
    public ForgeTree(CompoundTag nbt) { this.nbt = nbt; }

    public static ForgeTree read(File file) throws IOException {
        // A missing path or a directory yields null rather than an exception, so callers must
        // check for null.
        if (!file.isFile()) { return null; }
        return new ForgeTree(NbtIo.m_128937_(file));
    }

    public static void write(SaveTree tree, File file) throws IOException {
        File dir = file.getParentFile();
        // mkdirs is tried only when the parent is not already a directory, and its failure becomes
        // an IOException before any data is written.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // Write a temp file first, then move it over the save.
        File tmp = new File(file.getPath() + ".tmp");
        NbtIo.m_128944_(((ForgeTree) tree).nbt, tmp);
        // The move runs only after the temp write returns, so a write that throws leaves the
        // earlier save in place: saving to saves/a.dat leaves it untouched while any output sits
        // in saves/a.dat.tmp.
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override public boolean has(String key) { return nbt.m_128441_(key); }

    @Override public Set<String> keys() { return nbt.m_128431_(); }

    @Override public String getString(String key) { return nbt.m_128461_(key); }

    @Override public boolean getBoolean(String key) { return nbt.m_128471_(key); }

    @Override public int getInt(String key) { return nbt.m_128451_(key); }

    @Override public long getLong(String key) { return nbt.m_128454_(key); }

    @Override public SaveTree getTree(String key) {
        return new ForgeTree(nbt.m_128469_(key));
    }

    @Override public List<SaveTree> getTrees(String key) {
        ListTag l = nbt.m_128437_(key, 10); // compound tag type
        List<SaveTree> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            out.add(new ForgeTree(l.m_128728_(i)));
        }
        return out;
    }

    @Override public List<String> getStrings(String key) {
        ListTag l = nbt.m_128437_(key, 8); // string tag type
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) { out.add(l.m_128778_(i)); }
        return out;
    }

    /**
     * Returns the compound itself rather than a wrapper, so the result can go back into putBlob,
     * which keeps only Tag values.
     */
    @Override public Object getBlob(String key) { return nbt.m_128469_(key); }

    @Override public void putString(String key, String value) {
        nbt.m_128359_(key, value);
    }

    @Override public void putBoolean(String key, boolean value) {
        nbt.m_128379_(key, value);
    }

    @Override public void putInt(String key, int value) {
        nbt.m_128405_(key, value);
    }

    @Override public void putLong(String key, long value) {
        nbt.m_128356_(key, value);
    }

    @Override public void putTree(String key, SaveTree value) {
        nbt.m_128365_(key, ((ForgeTree) value).nbt);
    }

    @Override public void putTrees(String key, List<SaveTree> value) {
        ListTag l = new ListTag();
        for (SaveTree t : value) { l.add(((ForgeTree) t).nbt); }
        nbt.m_128365_(key, l);
    }

    @Override public void putStrings(String key, List<String> value) {
        ListTag l = new ListTag();
        for (String s : value) { l.add(StringTag.m_129297_(s)); }
        nbt.m_128365_(key, l);
    }

    @Override public void putBlob(String key, Object value) {
        // Values that are not a Tag are dropped without error.
        if (value instanceof Tag) { nbt.m_128365_(key, (Tag) value); }
    }

    @Override public SaveTree newTree() { return new ForgeTree(); }
}
