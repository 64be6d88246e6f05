/*
 * Runs the NeoForge port's jobs through Play, which loads AnrRoNeo as the launcher does and feeds
 * it typed lines. Most tests call toured() so the first-run tour is marked done, and the tour
 * tests leave that out. The click spots for the inventory's Furnace and Piston, the goggles beside
 * them and JEI's goggle come from Play constants, and SETTLE is run after a goggle click and close
 * before the builder or guide is checked. Saves are read back through NeoTree and the TOML text,
 * and key mappings through reflected game fields.
 */
package net.pelsator.anrro.neo;

import static net.pelsator.anrro.neo.Play.FURNACE;
import static net.pelsator.anrro.neo.Play.FURNACE_GOGGLE;
import static net.pelsator.anrro.neo.Play.JEI_GOGGLE;
import static net.pelsator.anrro.neo.Play.PISTON;
import static net.pelsator.anrro.neo.Play.PISTON_GOGGLE;
import static net.pelsator.anrro.neo.Play.SETTLE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the NeoForge port, through AnrRoNeo as the launcher loads and drives it. */
class NeoJobsTest {

    /**
     * A new folder for each test, so every Play in one test shares the saves and no other test
     * sees them.
     */
    @TempDir
    File dir;

    @Test
    void savedStateIsReadAtStartWrittenOnChangeAndRestored() throws Exception {
        Play first = new Play(dir).toured();
        // The settings save in its older form, holding minecraft:smelting as excluded, is written
        // before the first input reaches the game.
        NeoTree legacy = new NeoTree();
        legacy.putStrings("excluded", List.of("minecraft:smelting"));
        NeoTree.write(legacy, first.file("anrro_settings.dat"));
        // The Furnace is queued through its goggle; the assertions below need the overlay written,
        // the old settings file gone and its exclusion moved into the TOML.
        first.run("tick 2", "open inventory", "mouse " + FURNACE, "click " + FURNACE_GOGGLE, "close");
        assertTrue(first.file("anrro_overlay.dat").isFile());
        assertFalse(first.file("anrro_settings.dat").exists());
        assertTrue(first.text("anrro-client.toml").contains("excludedMechanisms = [\"minecraft:smelting\"]"));

        // The queue is back: the Furnace's button in the book carries its count tag.
        String again = new Play(dir).run("tick 2", "open inventory", "mouse " + FURNACE, "dump");
        // The count tag "x1" comes from the overlay file alone, since this is a new Play on the
        // same folder.
        assertTrue(again.contains("\"x1\""), again);
        assertFalse(again.contains("Welcome"), again);
    }

    @Test
    void corruptSavedStateStartsEmptyAndIsWrittenAnew() throws Exception {
        Play p = new Play(dir).toured();
        // The overlay save is replaced with plain text that the reader cannot parse.
        Files.writeString(p.file("anrro_overlay.dat").toPath(), "not nbt");
        // The game still starts and shows no queue.
        assertFalse(p.run("tick 2", "open inventory", "dump").contains("Recipe Queue"));
        p.run("mouse " + FURNACE, "click " + FURNACE_GOGGLE);
        // Queuing the Furnace writes the file again as readable NBT.
        assertTrue(NeoTree.read(p.file("anrro_overlay.dat")).nbt.toString().contains("minecraft:furnace"));
    }

    @Test
    void settingsFlipSlideEditPlaceAndReset() throws Exception {
        Play p = new Play(dir).toured();
        // The flip is written to the TOML at once, with no separate save.
        assertTrue(p.run("tick 2", "open settings", "click 109 74", "dump").contains("Group By Mod: OFF"));
        assertTrue(p.text("anrro-client.toml").contains("groupByMod = false"));
        // Drag, key and ENTER together must leave anchor TOP_RIGHT with offsets 82 and 81.
        p.run("click 317 146", "drag 40 185 240 100", "key RIGHT", "key ENTER");
        String toml = p.text("anrro-client.toml");
        assertTrue(toml.contains("anchor = \"TOP_RIGHT\"") && toml.contains("offsetX = 82") && toml.contains("offsetY = 81"), toml);

        // The typed "gear" entry lands in the file after the confirming click.
        p.run("click 109 170", "click 317 74", "click 60 170", "type gear", "click 160 222");
        assertTrue(p.text("anrro-client.toml").contains("\"gear\""));
        // This click changes findColoringRecipes away from 2.
        p.run("click 200 98");
        assertFalse(p.text("anrro-client.toml").contains("findColoringRecipes = 2"));
        // After this click, groupByMod (switched off at the start) reads true again and
        // findColoringRecipes reads 2.
        p.run("click 317 98");
        assertTrue(p.text("anrro-client.toml").contains("groupByMod = true"));
        assertTrue(p.text("anrro-client.toml").contains("findColoringRecipes = 2"));
        // This settings click is what creates anrro_choices.dat.
        p.run("click 109 122");
        assertTrue(p.file("anrro_choices.dat").isFile());
    }

    @Test
    void keyMappingsAreRegisteredUnderTheModsCategory() throws Exception {
        Play p = new Play(dir).toured();
        p.run("tick 1");
        // Minecraft.instance is read through Play.field, then its options and mapping array by
        // reflection.
        Object options = p.field("net.minecraft.client.Minecraft", "instance").getClass().getField("options")
                .get(p.field("net.minecraft.client.Minecraft", "instance"));
        List<?> registered = List.of((Object[]) options.getClass().getField("keyMappings").get(options));
        // Every entry of NeoKeys.KEYS, the tour's SKIP and the guide's PICK must be registered,
        // for a total of 13.
        for (Object k : (Object[]) p.field("net.pelsator.anrro.neo.NeoKeys", "KEYS")) assertTrue(registered.contains(k));
        assertTrue(registered.contains(p.field("net.pelsator.anrro.neo.NeoTour", "SKIP")));
        assertTrue(registered.contains(p.field("net.pelsator.anrro.neo.NeoGuide", "PICK")));
        assertEquals(13, registered.size());
        assertTrue(((List<?>) options.getClass().getField("keyCategories").get(options))
                .contains(p.field("net.pelsator.anrro.neo.NeoKeys", "CATEGORY")));
    }

    @Test
    void goggleOnJeiQueuesWithCountsTipAndExclusion() throws Exception {
        // "--mods" "jei" starts the game with JEI as the viewer.
        Play p = new Play(dir, "--mods", "jei").toured();
        assertTrue(p.run("tick 2", "open recipes minecraft:piston", "mouse " + JEI_GOGGLE, "dump").contains("Follow Recipe"));
        // One plain and one shift click on JEI's goggle leave the Piston queued with "x11".
        String out = p.run("click " + JEI_GOGGLE, "tick 2", "hold LEFT_SHIFT", "click " + JEI_GOGGLE,
                "release LEFT_SHIFT", "tick 2", "dump");
        assertTrue(out.contains("\"Piston\""), out);
        assertTrue(out.contains("\"x11\""), out);
        // This click excludes minecraft:crafting, and the TOML records it.
        p.run("click 122 214");
        assertTrue(p.text("anrro-client.toml").contains("excludedMechanisms = [\"minecraft:crafting\"]"));
    }

    @Test
    void itemListStrikesARowAndShowsAnItemsRecipes() throws Exception {
        Play p = new Play(dir, "--mods", "jei").toured();
        p.run("tick 2", "open recipes minecraft:piston", "click " + JEI_GOGGLE, "tick 2",
                "open recipes minecraft:furnace", "click " + JEI_GOGGLE, "tick 2");
        // Left clicking the row at 30 170 draws the piston at 242 75.
        assertTrue(p.run("click 30 170", "tick 2", "dump").contains("item 242 75 1 minecraft:piston"));
        // The right click at 30 188 strikes the second row, so the inventory afterwards lists
        // Piston but not Furnace.
        p.run("click 30 188 right", "tick 2", "close", "tick 2");
        String inv = p.run("open inventory", "tick 2", "dump");
        assertTrue(inv.contains("\"Piston\""), inv);
        assertFalse(inv.contains("\"Furnace\""), inv);
    }

    @Test
    void builderStepsPicksSavesAndHelps() throws Exception {
        Play p = new Play(dir).toured();
        // The builder opens on Piston with Iron Ingot still undecided.
        String out = p.run("tick 2", "open inventory", "mouse " + PISTON, "click " + PISTON_GOGGLE, "close", SETTLE, "dump");
        assertTrue(out.contains("Current Recipe: Piston"), out);
        assertTrue(out.contains("select Iron Ingot recipe"), out);
        // The choices save is written only once a pick is made.
        assertFalse(p.file("anrro_choices.dat").exists());
        // Picking Iron Ingot moves the builder on to the planks choice and writes the choices
        // file.
        assertTrue(p.run("key UP", "key ENTER", "dump").contains("select the Planks for Piston"));
        assertTrue(p.file("anrro_choices.dat").isFile());
        assertTrue(p.run("key shift+SLASH", "dump").contains("\"Help\""));
        // H hides the builder.
        assertFalse(p.run("key H", "tick 2", "dump").contains("Recipe Builder"));
    }

    @Test
    void guideCardMarksPicksAndFollowsToTheMachine() throws Exception {
        Play p = new Play(dir).toured();
        // The Furnace needs 8 cobblestone and none is held, so the card reads 0/8.
        String hud = p.run("tick 2", "open inventory", "mouse " + FURNACE, "click " + FURNACE_GOGGLE, "close", SETTLE, "dump");
        assertTrue(hud.contains("\"0/8\""), hud);
        // After the clicks and the reopen, the chest slot carries a ×8 mark and a hint for a Ctrl
        // pick.
        String chest = p.run("give minecraft:cobblestone 8", "look minecraft:chest", "use", "click 141 187",
                "click 141 62", "close", "tick 2", "use", "tick 2", "mouse 141 62", "dump");
        assertTrue(chest.contains("\"×8\""), chest);
        assertTrue(chest.contains("Ctrl + Click: pick ×8"), chest);
        // The Ctrl click moves the 8 away from 133 54, and they are drawn at 133 121.
        String picked = p.run("hold LEFT_CONTROL", "click 141 62", "release LEFT_CONTROL", "tick 2", "dump");
        assertFalse(picked.contains("item 133 54 8 minecraft:cobblestone"), picked);
        assertTrue(picked.contains("item 133 121 8 minecraft:cobblestone"), picked);
        // After 40 ticks, using the crafting table draws one furnace at 93 127.
        String table = p.run("close", "tick 40", "look minecraft:crafting_table", "use", "tick 2", "dump");
        assertTrue(table.contains("item 93 127 1 minecraft:furnace"), table);
    }

    @Test
    void tourRunsOnAFirstStartThroughThePracticeChestToTheEndReplaysAndSkips() throws Exception {
        // No toured() here, so the Welcome card shows on the first inventory.
        Play p = new Play(dir);
        assertTrue(p.run("tick 2", "open inventory", "tick 2", "dump").contains("Welcome 1/5"));
        p.run("mouse 126 80", "click 133 71", "tick", "close", SETTLE);
        String walk = "";
        // Each key is followed by a dump, and the walk collects all of them, so both titles only
        // need to appear somewhere in it.
        for (String k : "ENTER ENTER ENTER ENTER UP RIGHT RIGHT RIGHT ENTER LEFT LEFT LEFT ENTER UP ENTER ENTER ENTER ENTER ENTER"
                .split(" ")) walk += p.run("key " + k, "dump");
        assertTrue(walk.contains("Stop here 11/14") && walk.contains("Start crafting 14/14"), walk);
        String chest = p.run("key ENTER", "dump");
        // The practice chest shows step 3/8 and a ×3 mark in ffffd700 at 156 72.
        assertTrue(chest.contains("Chest 3/8") && chest.contains("text 156 72 ffffd700 \"×3\""), chest);

        String took = p.run("key ENTER", "mouse 159 80", "hold LEFT_CONTROL", "click 159 80", "tick", "dump");
        // The Ctrl click takes 3, matching the mark: 21 oak planks stay drawn at 151 72 and 3 at
        // 133 179.
        assertTrue(took.contains("item 151 72 21 minecraft:oak_planks") && took.contains("item 133 179 3 minecraft:oak_planks"), took);
        // Three more Ctrl clicks, then the 40 ticks, bring the tour to Crafting 5/8.
        assertTrue(p.run("click 195 80", "click 231 80", "click 267 80", "release LEFT_CONTROL", "tick 40", "dump")
                .contains("Crafting 5/8"));
        // Four ENTERs reach the final 8/8 card, and one more ENTER sets done.
        assertTrue(p.run("key ENTER", "key ENTER", "key ENTER", "key ENTER", "dump").contains("All done 8/8"));
        p.run("key ENTER");
        assertTrue(NeoTree.read(p.file("anrro_tutorial.dat")).getBoolean("done"));

        // This settings click clears done, and the next inventory shows Welcome again.
        p.run("open settings", "click 109 146");
        assertFalse(NeoTree.read(p.file("anrro_tutorial.dat")).getBoolean("done"));
        assertTrue(p.run("open inventory", "tick 2", "dump").contains("Welcome 1/5"));
        // shift+N skips the replay and sets done once more.
        p.run("key shift+N");
        assertTrue(NeoTree.read(p.file("anrro_tutorial.dat")).getBoolean("done"));
    }

    @Test
    void holdingHelpOnTheTreeReplaysTheTour() throws Exception {
        Play p = new Play(dir).toured();
        // shift+SLASH is held for 80 ticks on the open tree, which replays the tour instead of
        // only showing help.
        p.run("tick 2", "open inventory", "mouse " + PISTON, "click " + PISTON_GOGGLE, "close", SETTLE,
                "hold shift+SLASH", "tick 80", "release shift+SLASH");
        // The replay clears done and opens at Practice 1/14.
        assertFalse(NeoTree.read(p.file("anrro_tutorial.dat")).getBoolean("done"));
        assertTrue(p.run("tick 2", "dump").contains("Practice 1/14"));
    }
}
