/*
 * Runs the goggle, item list, builder and guide jobs once with JEI and once with EMI as the recipe
 * viewer, each started through Launch.toured with that mod named. Screen spots are not fixed:
 * spot() reads where a texture was drawn from a frame dump and turns that into a click point, so
 * the tests follow each viewer's own layout. viewer() asks the loaded Viewers class which viewer
 * is active. The last test starts with both mods and switches between them in the settings.
 */
package net.pelsator.anrro.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each job of the Forge port with JEI, then with EMI, as the recipe viewer, run through the launcher as typed input. */
class ForgeViewersTest {

    @TempDir
    Path dir;

    /** "X Y" in the middle of the first texture of the frame whose id ends with the name. */
    private static String spot(String dump, String texture) {
        // The regex takes the first 13x13 blit whose texture id contains the name, since it is not
        // anchored at the end. Adding 6 to x and y aims inside the square, so a blit at 127 67
        // gives "133 73".
        Matcher m = Pattern.compile("blit (\\d+) (\\d+) 13x13 \\S*" + Pattern.quote(texture)).matcher(dump);
        assertTrue(m.find(), dump);
        // On a miss, assertTrue fails with the whole dump as its message, which shows where the
        // viewer drew its textures.
        return (Integer.parseInt(m.group(1)) + 6) + " " + (Integer.parseInt(m.group(2)) + 6);
    }

    /** The viewer's page of the piston with its goggle at the returned spot. */
    private static String piston(Launch g) {
        // The mouse is parked at 10 10 before the dump, and the goggle is then found wherever the
        // viewer placed it.
        return spot(g.dump("open recipes minecraft:piston", "tick", "mouse 10 10"), "goggle.png");
    }

    private static String viewer(Launch g) throws Exception {
        Object v = g.call("net.pelsator.anrro.forge.viewer.Viewers", "active");
        // name() is called by reflection because v belongs to a class from the game's loader, not
        // the test's.
        return String.valueOf(v.getClass().getMethod("name").invoke(v));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jei", "emi"})
    void goggleQueuesWithCountsTipAndTheExclusionToggleSaves(String mod) throws Exception {
        Launch g = Launch.toured(dir, mod);
        String at = piston(g);
        assertTrue(g.dump("mouse " + at).contains("\"Follow Recipe\""));
        assertTrue(g.run("click " + at).contains("sound minecraft:ui.button.click"));
        // The viewer's tag uses a plain "x10", while the vanilla book in ForgeJobsTest shows
        // "×10".
        g.run("hold LEFT_SHIFT", "click " + at, "release LEFT_SHIFT", "click " + at + " right");
        String page = g.dump("mouse 10 10", "tick");
        assertTrue(page.contains("\"x10\""), page);
        assertTrue(String.valueOf(g.call("net.pelsator.anrro.forge.ForgeState", "targetItem")).endsWith("minecraft:piston"));

        // The same toggle spot is clicked twice: the first click writes minecraft:crafting and
        // swaps the icon to exclude-remove, and the second empties the list again.
        String toggle = spot(page, "exclude-add.png");
        g.run("click " + toggle);
        assertTrue(Files.readString(g.config("anrro-client.toml")).contains("excludedMechanisms = [\"minecraft:crafting\"]"));
        assertTrue(g.dump("tick").contains("exclude-remove.png"));
        g.run("click " + toggle);
        assertTrue(Files.readString(g.config("anrro-client.toml")).contains("excludedMechanisms = []"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jei", "emi"})
    void itemListOverTheViewerShowsARowsRecipesOnLeftClick(String mod) throws Exception {
        Launch g = Launch.toured(dir, mod);
        // The piston is queued, then the chest's page is opened so the list row for Piston shows
        // over the viewer.
        g.run("click " + piston(g), "open recipes minecraft:chest", "tick");
        String chest = g.dump("mouse 10 10");
        // Before the click, no iron ingot is on screen, so its appearance after the left click
        // comes from the row.
        assertTrue(chest.contains("text 27 186 ffffaa00 \"Piston\"") && !chest.contains("minecraft:iron_ingot"), chest);

        assertTrue(g.dump("click 30 188", "tick").contains("minecraft:iron_ingot"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jei", "emi"})
    void builderReadsTheViewersRecipesOnceReadyAndAgainAfterAReload(String mod) throws Exception {
        Launch g = Launch.toured(dir, mod);
        g.run("click " + piston(g), "close");
        // The upper-cased mod name must equal name() of the active viewer, "JEI" or "EMI".
        assertEquals(mod.toUpperCase(), viewer(g));
        assertTrue(g.dump("tick 70").contains("pending: select Iron Ingot recipe"));

        // A reload sends the builder back to "loading", and it must reach the same pending step
        // once the ticks pass.
        assertTrue(g.dump("reload", "tick").contains("\"loading\""));
        assertTrue(g.dump("tick", "tick 70").contains("pending: select Iron Ingot recipe"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jei", "emi"})
    void guideCardOverTheViewerAndAFollowClickTakesToTheWorld(String mod) throws Exception {
        Launch g = Launch.toured(dir, mod);
        g.run("click " + piston(g), "close", "tick 70");
        g.run(Launch.PICK);
        String card = g.dump("open recipes minecraft:piston", "tick");
        assertTrue(card.contains("\"Recipe Queue\"") && card.contains("\" hide\""), card);

        // Forge offers no setting for follow mode (the guided-mode row comes with J/K only): set here.
        g.set("net.pelsator.anrro.drill.Settings", "recipeBuilder", false);
        // The goggle is looked up again on the chest's page, opened from the inventory.
        String at = spot(g.dump("close", "open inventory", "open recipes minecraft:chest", "tick"), "goggle.png");
        // With the builder off, the click closes every screen, which takes the player back to the
        // world.
        assertTrue(g.run("click " + at).contains("screen none"));
        assertTrue(String.valueOf(g.call("net.pelsator.anrro.forge.ForgeState", "targetItem")).endsWith("minecraft:chest"));
    }

    @Test
    void withBothTheSettingsOfferTheViewerChoiceAndSwitchingSwitches() throws Exception {
        // With both mods named, this start's settings show EMI as the viewer.
        Launch g = Launch.toured(dir, "jei", "emi");
        assertTrue(g.run("open recipes minecraft:piston").contains("screen RecipeScreen"));
        assertTrue(g.dump("close", "open settings", "click 100 170").contains("\"Recipe Viewer: EMI\""));
        // The click switches to JEI; the active viewer, the TOML and the recipe screen class
        // (RecipesGui rather than RecipeScreen) all follow.
        g.run("click 300 50", "tick");
        assertEquals("JEI", viewer(g));
        assertTrue(Files.readString(g.config("anrro-client.toml")).contains("recipeViewer = \"JEI\""));
        assertTrue(g.run("close", "close", "open recipes minecraft:piston").contains("screen RecipesGui"));

        // A separate folder under dir keeps this start away from the saves of the first one; with
        // only JEI, the settings show no viewer row.
        Launch one = Launch.toured(dir.resolve("one"), "jei");
        assertFalse(one.dump("open settings", "click 100 170").contains("Recipe Viewer"));
    }
}
