package net.pelsator.anrro.neo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;

import net.pelsator.anrro.drill.SaveTree;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoTreeTest {

    @TempDir
    File dir;

    @Test
    void savedTreeReadsBackFromItsFile() throws Exception {
        NeoTree t = new NeoTree();
        t.putString("target", "minecraft:piston");
        t.putBoolean("done", true);
        t.putInt("n", 7);
        t.putLong("at", 1L << 40);
        SaveTree child = t.newTree();
        child.putInt("made", 2);
        t.putTree("one", child);
        t.putTrees("all", List.of(child, t.newTree()));
        t.putStrings("excluded", List.of("a", "b"));
        CompoundTag blob = new CompoundTag();
        blob.putString("id", "minecraft:stick");
        t.putBlob("item", blob);
        File f = new File(dir, "sub/anrro_overlay.dat");

        NeoTree.write(t, f);
        NeoTree r = NeoTree.read(f);

        assertFalse(new File(f.getPath() + ".tmp").exists());
        assertEquals("minecraft:piston", r.getString("target"));
        assertEquals(true, r.getBoolean("done"));
        assertEquals(7, r.getInt("n"));
        assertEquals(1L << 40, r.getLong("at"));
        assertEquals(2, r.getTree("one").getInt("made"));
        assertEquals(2, r.getTrees("all").size());
        assertEquals(List.of("a", "b"), r.getStrings("excluded"));
        assertEquals(blob, r.getBlob("item"));
    }

    @Test
    void absentFileAndAbsentKeysReadAsNothing() throws Exception {
        assertNull(NeoTree.read(new File(dir, "none.dat")));
        NeoTree t = new NeoTree();
        t.putInt("n", 1);
        assertEquals("", t.getString("n"));
        assertEquals(0, t.getInt("missing"));
        assertEquals(List.of(), t.getStrings("n"));
    }
}
