/*
 * Drives the Forge port end to end through Launch: each test starts the in-process game on a
 * temporary folder, feeds it typed input lines, and checks the printed frame dumps, the files
 * under config and static state read by reflection. Most tests start from Launch.toured so the
 * first-run tour stays hidden, and the tour test starts plain to see it. Launch.PISTON and
 * Launch.PICK are run in that order, since PICK keys act on the tree that PISTON leaves open.
 * State that must outlive a start is checked by launching twice on the same folder.
 */
package net.pelsator.anrro.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the Forge port with the vanilla recipe book, run through the launcher as typed input. */
class ForgeJobsTest {

    /**
     * A fresh folder for each test serves as the game folder, so saves from one test do not reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void savedStateIsReadWrittenAndRestoredOnTheNextStart() throws Exception {
        // The settings file in its older place is written before any start: a compound whose
        // "excluded" list holds minecraft:smithing. The start is then expected to carry that entry
        // into the TOML and remove the old file.
        CompoundTag old = new CompoundTag();
        ListTag excluded = new ListTag();
        excluded.add(StringTag.m_129297_("minecraft:smithing"));
        old.m_128365_("excluded", excluded);
        Files.createDirectories(dir.resolve("config"));
        NbtIo.m_128944_(old, dir.resolve("config/anrro_settings.dat").toFile());
        // PISTON then PICK queues the piston and settles its open choice, which gives the overlay
        // and choices state something to write.
        Launch first = Launch.toured(dir);
        first.run(Launch.PISTON);
        first.run(Launch.PICK);

        // The old .dat is gone, its exclusion now sits in anrro-client.toml, and the overlay save
        // is read back and checked for "jeiSeed".
        assertFalse(Files.exists(first.config("anrro_settings.dat")));
        assertTrue(Files.readString(first.config("anrro-client.toml")).contains("excludedMechanisms = [\"minecraft:smithing\"]"));
        assertTrue(first.read("anrro_overlay.dat").m_128441_("jeiSeed"));
        // A second Launch on the same folder is a new start, so everything it shows about the
        // piston must come from the saved files; the 70 ticks match the wait that PISTON itself
        // ends with.
        Launch next = new Launch(dir);
        String hud = next.dump("tick 70", "key shift+H");
        assertTrue(hud.contains("\"Current Recipe: Piston\"") && hud.contains("\"Piston\"") && hud.contains("all set"), hud);
        // The tour file that toured wrote is still in the folder, so this start must not show the
        // Welcome card.
        assertFalse(next.dump("open recipes minecraft:stick", "tick").contains("Welcome"));
    }

    @Test
    void settingsScreenSavesToggleListAndPlace() throws Exception {
        // The run output names the opened screen, which is how the settings class is recognised.
        Launch g = Launch.toured(dir);
        assertTrue(g.run("open settings").contains("screen ForgeSettingsScreen"));
        // A single click here turns the builder option on, and the dump shows the new label at
        // once.
        assertTrue(g.dump("click 100 50").contains("Always Show Recipe Builder: ON"));
        // The exclusion list is edited by clicks and a typed id; the assertion below expects
        // exactly ["minecraft:smithing"], so the entry typed as "dropped" in the next line must
        // not survive.
        g.run("click 100 170", "click 100 74", "click 60 50", "type minecraft:smithing", "click 160 220");
        g.run("click 100 74", "click 60 74", "click 100 74", "type dropped", "click 260 220", "close");
        // offsetX = 13 and scale = 1.05 are the values that these placement keys must leave in the
        // file.
        g.run("click 300 146", "key shift+RIGHT", "key EQUAL", "key ENTER");

        // The TOML is read only once, after all the input, so each assertion checks what the
        // screen wrote without any separate save command.
        String toml = Files.readString(g.config("anrro-client.toml"));
        assertTrue(toml.contains("alwaysShowRecipeBuilder = true"), toml);
        assertTrue(toml.contains("excludedMechanisms = [\"minecraft:smithing\"]"), toml);
        assertTrue(toml.contains("offsetX = 13") && toml.contains("scale = 1.05"), toml);
    }

    @Test
    void keyMappingsAreRegisteredAndTheBuilderKeyActs() throws Exception {
        // The options object and its mapping array are reached by reflection under their names as
        // they stand, using the game's own class loader through Launch.call.
        Launch g = Launch.toured(dir);
        Object mc = g.call("net.minecraft.client.Minecraft", "m_91087_");
        Object options = mc.getClass().getField("f_91066_").get(mc);
        Object[] mappings = (Object[]) options.getClass().getField("f_92059_").get(options);
        String keys = Arrays.toString(mappings);
        // The count of 13 pins the whole array, so adding or dropping a mapping anywhere changes
        // this number.
        assertEquals(13, mappings.length);
        assertTrue(keys.contains("key.anrro.builder.help") && keys.contains("key.anrro.tutorial.skip")
                && keys.contains("key.anrro.pick"), keys);

        // PISTON ends with the builder on screen; the first H hides it and the second shows it
        // again, so H toggles the builder.
        assertTrue(g.dump(Launch.PISTON).contains("Recipe Builder"));
        assertFalse(g.dump("key H").contains("Recipe Builder"));
        assertTrue(g.dump("key H").contains("Recipe Builder"));
    }

    @Test
    void goggleOnTheInventoryBookQueuesWithItsCountAndOpensTheBuilder() throws Exception {
        // Opening the inventory and hovering at 120 75 draws the 13x13 goggle at 127 67, so the
        // clicks at 131 70 below land inside it.
        Launch g = Launch.toured(dir);
        String hovered = g.dump("open inventory", "click 229 98", "tick", "mouse 120 75");
        assertTrue(hovered.contains("blit 127 67 13x13 anrro:textures/gui/goggle.png"), hovered);

        // A plain click is answered with the button click sound.
        assertTrue(g.run("click 131 70").contains("sound minecraft:ui.button.click"));
        g.run("hold LEFT_SHIFT", "click 131 70", "release LEFT_SHIFT", "click 131 70 right");
        // The plain, shift and right clicks together must leave the queue's count tag at ×10.
        assertTrue(g.dump("mouse 300 10", "tick").contains("\"×10\""));
        assertTrue(String.valueOf(g.call("net.pelsator.anrro.forge.ForgeState", "targetItem")).endsWith("minecraft:stick"));
        // After closing and 70 ticks, the queued stick gives a "gather" step.
        assertTrue(g.dump("close", "tick 70").contains("\"gather\""));
        // A Ctrl click on the same goggle leaves no Recipe Queue drawn at all.
        g.run("open inventory", "click 229 98", "mouse 120 75", "hold LEFT_CONTROL", "click 131 70", "release LEFT_CONTROL");
        assertFalse(g.dump("mouse 300 10", "tick").contains("Recipe Queue"));
    }

    @Test
    void itemListOverTheInventoryStrikesARowOnRightClick() throws Exception {
        Launch g = Launch.toured(dir);
        // Two goggles are clicked, at 131 70 and 156 70, so the item list has rows to strike.
        g.run("open inventory", "click 229 98", "tick", "mouse 120 75", "click 131 70", "mouse 145 75", "click 156 70");
        String card = g.dump("mouse 300 10", "tick");
        assertTrue(card.contains("text 27 186 ffffaa00 \"Crafting Table\""), card);

        // A right click on the row at 30 188 redraws "Crafting Table" at the same spot in ffaaaaaa
        // instead of ffffaa00.
        assertTrue(g.dump("click 30 188 right", "tick").contains("text 27 186 ffaaaaaa \"Crafting Table\""));
    }

    @Test
    void builderStepsPicksZoomsAndReadsTreesOffThread() throws Exception {
        Launch g = Launch.toured(dir);
        // The builder opens with Iron Ingot's recipe still undecided.
        assertTrue(g.dump(Launch.PISTON).contains("pending: select Iron Ingot recipe"));
        // The check scans every live thread in the JVM, so it proves only that a thread with this
        // name exists at this moment.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("anrro-tree-reader")));
        // UP, RIGHT, RIGHT moves the highlight to Iron Ingot, which is drawn in ffffe066 at 307
        // 58.
        assertTrue(g.dump("key UP", "key RIGHT", "key RIGHT").contains("text 307 58 ffffe066 \"Iron Ingot\""));
        // UP then ENTER picks the recipe, and picking is what writes anrro_choices.dat.
        assertTrue(g.dump("key UP", "key ENTER").contains("all set"));
        assertTrue(Files.exists(g.config("anrro_choices.dat")));
        // BACKSPACE takes the pick back, so the pending step returns.
        assertTrue(g.dump("key BACKSPACE").contains("\"select Iron Ingot recipe\""));
        // Zooming in and then out must change the frame between the two dumps.
        String zoomed = g.dump("key EQUAL");
        assertFalse(zoomed.equals(g.dump("key MINUS")));
        assertTrue(g.dump("key shift+SLASH").contains("\"Help\""));
    }

    @Test
    void guideCardMarksTakesAndNotesTheMachine() throws Exception {
        Launch g = Launch.toured(dir);
        g.run(Launch.PISTON);
        g.run(Launch.PICK);
        // The card shows held over needed, and the held count may exceed the need: "8/4" after 8
        // cobblestone are given.
        assertTrue(g.dump("key H", "give minecraft:cobblestone 8", "tick").contains("\"8/4\""));
        // The chest is opened and shift clicked, then closed and opened again with use, so the
        // marks are drawn on a fresh screen.
        g.run("look minecraft:chest", "use", "hold LEFT_SHIFT", "click 140 185", "release LEFT_SHIFT", "close", "use",
                "tick 3");

        String chest = g.dump("mouse 140 60");
        assertTrue(chest.contains("\"take\"") && chest.contains("text 138 54 ffffd700 \"×4\""), chest);
        assertTrue(chest.contains("\"Ctrl + Click: pick ×4\""), chest);
        // After the Ctrl pick, 4 cobblestone are drawn at both 133 54 and 133 121, so the 8 are
        // split 4 and 4.
        String picked = g.dump("hold LEFT_CONTROL", "click 140 60", "release LEFT_CONTROL", "mouse 300 10");
        assertTrue(picked.contains("item 133 54 4 minecraft:cobblestone") && picked.contains("item 133 121 4 minecraft:cobblestone"), picked);

        // The remaining ingredients are given, and the ticks pass before and after the crafting
        // table is used.
        g.run("close", "give minecraft:oak_planks 3", "give minecraft:iron_nugget 9", "give minecraft:redstone 1",
                "tick 30", "look minecraft:crafting_table", "use", "tick 30");
        assertTrue(g.dump().contains("item 7 82 1 minecraft:crafting_table"));
    }

    @Test
    void tourRunsOnFirstStartThroughThePracticeChestThenSkipsAndReplays() throws Exception {
        // A plain Launch writes no tutorial save, so the tour starts on first opening.
        Launch g = new Launch(dir);
        assertTrue(g.dump("open recipes minecraft:stick", "tick").contains("\"Welcome 1/5\""));
        assertTrue(g.dump("mouse 70 75", "click 80 70", "tick").contains("\"The goggle 2/5\""));
        assertTrue(g.dump("key ENTER").contains("\"Recipe Queue 3/5\""));
        assertTrue(g.dump("key ENTER", "key ENTER", "close", "tick 5").contains("\"Practice 1/14\""));
        // Nine ENTERs advance through the practice cards before the keyed walk.
        for (int i = 0; i < 9; i++) g.run("key ENTER");
        // The walk string joins the output of every key so the chest screen can appear at any
        // point in it.
        String walk = "tick 3";
        for (String k : "ENTER UP RIGHT RIGHT RIGHT ENTER LEFT LEFT LEFT ENTER UP ENTER ENTER UP ENTER ENTER UP ENTER ENTER ENTER"
                .split(" ")) walk += g.run("key " + k, "tick");
        assertTrue(walk.contains("screen ForgePracticeChest \"Chest\""), walk);

        // Ctrl clicks on four slots of the practice chest; the 40 ticks let the chest close, which
        // leads to "screen none".
        String took = g.run("mouse 155 76", "hold LEFT_CONTROL", "click 155 76", "click 191 76", "click 227 76",
                "click 263 76", "release LEFT_CONTROL", "tick 40");
        assertTrue(took.contains("screen none"), took);
        assertTrue(g.dump().contains("\"Crafting 5/8\""));
        // shift+N skips the tour, and the done flag read below confirms it.
        assertFalse(g.dump("key shift+N").contains("Crafting 5/8"));
        assertTrue(g.read("anrro_tutorial.dat").m_128471_("done"));

        // The settings click replays the tour: Welcome returns and the done flag is cleared.
        g.run("open settings", "click 100 146", "open recipes minecraft:stick", "tick");
        assertTrue(g.dump().contains("\"Welcome 1/5\""));
        assertFalse(g.read("anrro_tutorial.dat").m_128471_("done"));
    }
}
