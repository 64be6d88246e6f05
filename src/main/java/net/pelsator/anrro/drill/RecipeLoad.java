/*
 * Pure timing helpers for a recipe-loading indicator, all driven by a millisecond clock value:
 * when the loading window ends, whether to show loading, a spin angle and a rotating caption.
 */
package net.pelsator.anrro.drill;

public final class RecipeLoad {

    public static final long GRACE_MS = 3_000L;
    public static final long FLIP_MS = 1_500L;
    public static final long SPIN_PAUSE_MS = 400L;
    public static final long SPIN_TURN_MS = 1_000L;

    public static final String[] LINES = {
            "loading recipes",
            "crafting the craft",
            "goggling recipes",
            "counting sticks",
            "asking JEI nicely",
            "smelting the smeltables",
            "untangling the tree",
            "sorting planks by vibe",
            "reticulating recipes",
            "consulting the crafting table",
            "polishing the goggles",
            "herding ingredients"
    };

    private RecipeLoad() {
    }

    /**
     * Stays open (Long.MAX_VALUE) until both JEI and the world are ready, then closes GRACE_MS
     * after the later of the two; jeiAt 10000 and worldAt 12000 give 15000.
     */
    public static long windowEnd(boolean jeiReady, long jeiAt, boolean inWorld, long worldAt) {
        return jeiReady && inWorld ? Math.max(jeiAt, worldAt) + GRACE_MS : Long.MAX_VALUE;
    }

    public static boolean loading(boolean hasRecipes, long now, long windowEnd) {
        return !hasRecipes && now < windowEnd;
    }

    /**
     * Each 1400 ms cycle holds at 0 for 400 ms, then eases through one turn; now=900 gives t=500,
     * f=0.5, and 360*0.25*2 = 180 degrees. floorMod keeps negative times in range.
     */
    public static float spin(long now) {
        long t = Math.floorMod(now, SPIN_PAUSE_MS + SPIN_TURN_MS) - SPIN_PAUSE_MS;
        if (t <= 0) return 0f;
        float f = t / (float) SPIN_TURN_MS;
        return 360f * f * f * (3f - 2f * f);
    }

    /**
     * The caption changes every 1500 ms and cycles through the 12 lines; floorDiv and floorMod
     * keep negative times mapped to a valid index.
     */
    public static String line(long now) {
        long step = Math.floorDiv(now, FLIP_MS);
        return LINES[(int) Math.floorMod(step, (long) LINES.length)] + "…";
    }
}
