/*
 * Checks SettingsSpec as the config classes and settings screens use it: each Entry.set checks or
 * clamps its value and writes it into the matching static field of Settings. The tests cover
 * number ranges and fallbacks, choice names and cycling, list cleaning, the consistency of every
 * default, and which rows each page offers under the static gates. The AfterEach method resets
 * every entry and both gates, so no test sees another's values.
 */
package net.pelsator.anrro.drill;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The spec as ForgeConfig/NeoConfig and the settings screens use it: every write goes through Entry.set. */
class SettingsSpecTest {
    @AfterEach
    void defaults() {
        // Reset through set, so the Settings fields are rewritten along with the entries.
        for (SettingsSpec.Entry e : SettingsSpec.ALL) e.set(e.def);
        SettingsSpec.handTutorial = false;
        SettingsSpec.viewerChoice = false;
    }

    @Test
    void numbersAreClampedToTheirRangeAndJunkFallsBackToTheDefault() {
        SettingsSpec.Entry x = SettingsSpec.of("offsetX");
        // offsetX is clamped to 0..4096, and a fraction such as 3.9 is cut down to 3.
        x.set(5000);
        assertEquals(4096, Settings.offsetX);
        x.set(-3);
        assertEquals(0, Settings.offsetX);
        x.set(3.9);
        assertEquals(3, Settings.offsetX);
        x.set(7L); // a whole number as the config file reads it
        assertEquals(7, Settings.offsetX);
        // A string is not taken as a number, so "12" falls back to the default, which is 4.
        x.set("12");
        assertEquals(4, Settings.offsetX);
        SettingsSpec.Entry scale = SettingsSpec.of(SettingsLayout.SIZE);
        scale.set(2);
        assertEquals(2.0, Settings.scale);
        // 0.1 is below the minimum and is clamped to 0.25; null gives the default 1.0.
        scale.set(0.1);
        assertEquals(0.25, Settings.scale);
        scale.set(null);
        assertEquals(1.0, Settings.scale);
        // the graph cap's slider stops at 20000, but the config keeps its own, higher range
        SettingsSpec.Entry cap = SettingsSpec.of("Drill graph size cap");
        assertEquals(20000, SettingsLayout.sliderMax(cap.key, cap.max));
        cap.set(50_000);
        assertEquals(50_000, Settings.drillMaxItems);
        // The config's own maximum of 100000 still clamps, though above the slider's 20000.
        cap.set(1_000_000);
        assertEquals(100_000, Settings.drillMaxItems);
    }

    @Test
    void choicesAcceptOnlyTheirNamesAndCycleInOrder() {
        SettingsSpec.Entry order = SettingsSpec.of(SettingsLayout.GUIDE_ORDER);
        order.set("ITEM_BY_ITEM");
        assertEquals(ItemQueue.Order.ITEM_BY_ITEM, Settings.guideOrder);
        order.set(order.nextChoice());
        assertEquals(ItemQueue.Order.BY_MACHINE, Settings.guideOrder, "the last choice cycles to the first");
        order.set(order.nextChoice());
        assertEquals("ITEM_BY_ITEM", order.get());
        // Names are case-sensitive, so "item_by_item" is unknown.
        order.set("item_by_item");
        assertEquals(ItemQueue.Order.BY_MACHINE, Settings.guideOrder, "an unknown name gives the default, not the last value");
        SettingsSpec.Entry look = SettingsSpec.of(SettingsLayout.LOOK_PICKS_STEP);
        look.set(true);
        // The string "true" is not a Boolean, so it falls back to the default false, overwriting
        // the true set just before.
        look.set("true");
        assertFalse(Settings.lookPicksStep, "only a real Boolean is a toggle's value");
    }

    @Test
    void listEntriesAreTrimmedAndBlankOnesDropped() {
        SettingsSpec.Entry excluded = SettingsSpec.of("Excluded mechanisms");
        // Arrays.asList is used because List.of rejects null elements.
        excluded.set(Arrays.asList("  minecraft.smelting ", "", null, " ", "jei.fuel"));
        assertEquals(List.of("minecraft.smelting", "jei.fuel"), excluded.get());
        assertTrue(Settings.isExcluded("minecraft.smelting"));
        SettingsSpec.Entry prefixes = SettingsSpec.of("Basic material prefixes");
        prefixes.set(new ArrayList<>());
        assertEquals(0, Settings.basicPrefixes().length, "an emptied list stays empty");
        // A non-list value falls back to the default prefixes, while an emptied list is kept as
        // empty.
        prefixes.set("ingot");
        assertArrayEquals(Settings.BASIC_PREFIXES, Settings.basicPrefixes());
    }

    @Test
    void everyDefaultHasItsKindsTypeAndPassesItsOwnCheck() {
        // ForgeConfig/NeoConfig cast the defaults by kind to define the file's values; resets write them back
        for (SettingsSpec.Entry e : SettingsSpec.ALL) {
            // A switch expression over the enum must cover every constant, so a new Kind fails to
            // compile here until it is given a type.
            Class<?> type = switch (e.kind) {
                case BOOL -> Boolean.class;
                case CHOICE -> String.class;
                case INT -> Integer.class;
                case DOUBLE -> Double.class;
                case LIST -> List.class;
            };
            assertTrue(type.isInstance(e.def), e.key);
            // valid must return the default unchanged, so a reset writes back exactly the default.
            assertEquals(e.def, e.valid(e.def), e.key);
            if (e.kind == SettingsSpec.Kind.CHOICE) assertTrue(e.choices.contains(e.def), e.key);
            if (e.kind == SettingsSpec.Kind.INT || e.kind == SettingsSpec.Kind.DOUBLE)
                assertTrue(e.min <= ((Number) e.def).doubleValue() && ((Number) e.def).doubleValue() <= e.max, e.key);
        }
        // The keys are unique: the set of keys is as large as the list of entries.
        assertEquals(SettingsSpec.ALL.size(), Set.copyOf(SettingsSpec.ALL.stream().map(e -> e.key).toList()).size());
    }

    @Test
    void pagesOfferOnlyTheRowsTheirGatesAllow() {
        SettingsSpec.handTutorial = true;
        // With handTutorial on, REPLAY_TUTORIAL is offered as the last main row.
        List<String> main = SettingsSpec.page(SettingsSpec.Page.MAIN, false, false);
        assertEquals(List.of(SettingsLayout.ALWAYS_SHOW_BUILDER, SettingsLayout.HIDE_CONFIRMED, SettingsLayout.GROUP_BY_MOD,
                SettingsLayout.GUIDE_ORDER, SettingsLayout.FINISHED_ITEMS, SettingsLayout.LOOK_PICKS_STEP,
                SettingsLayout.STEPS_STAY_DONE, SettingsLayout.USE_VARIANTS, SettingsLayout.REPLAY_TUTORIAL), main);
        // page returns a list the caller can add to, as this add shows.
        main.add("#position"); // the main screen appends its links
        // viewerChoice adds the RECIPE_VIEWER row to the advanced page.
        SettingsSpec.viewerChoice = true;
        assertEquals(List.of("Drill order", SettingsLayout.RECIPE_VIEWER, "jeiButton", "Excluded mechanisms",
                "Basic material prefixes", SettingsLayout.FIND_COLORING, SettingsLayout.RESET, SettingsLayout.RESET_RECIPES),
                SettingsSpec.page(SettingsSpec.Page.ADVANCED, false, false));
        SettingsSpec.viewerChoice = false;
        // Both flags on add rows such as the follow mode, graph cap and tutorial-seen rows, but
        // with viewerChoice off RECIPE_VIEWER is still left out.
        List<String> all = SettingsSpec.page(SettingsSpec.Page.ADVANCED, true, true);
        assertFalse(all.contains(SettingsLayout.RECIPE_VIEWER));
        assertTrue(all.containsAll(List.of("Recipe follow mode", "Drill graph size cap", SettingsLayout.TUTORIAL_SEEN)));
    }
}
