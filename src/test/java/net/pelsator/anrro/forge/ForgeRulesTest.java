/*
 * Checks three rules under the Forge jobs through Launch: a Ctrl click on a marked slot is taken
 * by the pick and kept from the screen while a plain click goes through, saves that cannot be read
 * leave the game starting empty and are written again, and a TOML edited on disk takes effect on
 * the next tick. marked() builds the chest state that the first test needs.
 */
package net.pelsator.anrro.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the Forge jobs rest on: who gets a mouse press, unreadable saves, and a config changed on disk. */
class ForgeRulesTest {

    @TempDir
    Path dir;

    /** A chest with a take step of 4 cobblestone marked on its slot of 8. */
    private Launch marked() throws Exception {
        // toured, then PISTON and PICK, then the chest opened a second time with the mouse left
        // over the marked slot at 140 60.
        Launch g = Launch.toured(dir);
        g.run(Launch.PISTON);
        g.run(Launch.PICK);
        g.run("key H", "give minecraft:cobblestone 8", "look minecraft:chest", "use", "hold LEFT_SHIFT", "click 140 185",
                "release LEFT_SHIFT", "close", "use", "tick 3", "mouse 140 60");
        return g;
    }

    @Test
    void aPickCancelsThePressAndAPlainPressReachesTheScreen() throws Exception {
        Launch g = marked();
        String picked = g.dump("hold LEFT_CONTROL", "click 140 60", "release LEFT_CONTROL");
        // Only 4 are drawn at 133 54 and nothing at 132 52, so the picking press never reached the
        // screen.
        assertTrue(picked.contains("item 133 54 4 minecraft:cobblestone") && !picked.contains("item 132 52"), picked);

        // A plain press is handled by the screen: the slot at 133 54 empties and 4 are drawn at
        // 132 52.
        String taken = g.dump("click 140 60");
        assertFalse(taken.contains("item 133 54 "), taken);
        assertTrue(taken.contains("item 132 52 4 minecraft:cobblestone"), taken);
    }

    @Test
    void unreadableSavesStartEmptyAndAreWrittenAnew() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Every save is overwritten with the same few bytes, which the reads in this test cannot
        // parse.
        for (String f : new String[] {"anrro_overlay.dat", "anrro_choices.dat", "anrro_tutorial.dat"})
            Files.write(dir.resolve("config").resolve(f), new byte[] {10, 0, 9, 'x'});
        Launch g = new Launch(dir);
        assertTrue(g.dump("open recipes minecraft:stick", "tick").contains("\"Welcome 1/5\""));
        // With nothing restored, targetItem reads "0 minecraft:air".
        assertEquals("0 minecraft:air", String.valueOf(g.call("net.pelsator.anrro.forge.ForgeState", "targetItem")));

        // shift+N skips the tour so its save gets written with done set.
        g.run("key shift+N");
        g.run(Launch.PISTON);
        g.run(Launch.PICK);
        assertNotNull(g.read("anrro_overlay.dat"));
        assertNotNull(g.read("anrro_choices.dat"));
        assertTrue(g.read("anrro_tutorial.dat").m_128471_("done"));
    }

    @Test
    void aConfigChangedOnDiskIsReloaded() throws Exception {
        Launch g = Launch.toured(dir);
        String goggle = "anrro:textures/gui/goggle.png";
        assertTrue(g.dump("open recipes minecraft:stick", "tick", "mouse 70 75").contains(goggle));
        Path toml = g.config("anrro-client.toml");
        // The edit is made outside the game; the following tick must notice it, with the mouse
        // again over where the goggle had been drawn.
        Files.writeString(toml, Files.readString(toml).replace("jeiButton = true", "jeiButton = false"));
        assertFalse(g.dump("tick", "mouse 71 75").contains(goggle));
    }
}
