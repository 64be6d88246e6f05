package net.pelsator.anrro.guided;

/**
 * The step completion beat: done, glow, check, then slide.
 */
public final class Beat {

    public enum Phase {IDLE, DONE, GLOW, CHECK, SLIDE}

    public static final long DONE_MS = 400;
    public static final long GLOW_MS = 250;
    public static final long CHECK_MS = 400;
    public static final long SLIDE_MS = 250;

    /**
     * A negative start means no beat is running; phase() sets it back to -1 once the beat ends.
     */
    private long start = -1;

    /** Steps finished since this beat was made: each start is one. */
    private int count;

    public void start(long now) {
        start = now;
        count++;
    }

    public int count() {
        return count;
    }

    /**
     * The beat lasts 1300 ms from start: DONE 0–400, GLOW 400–650, CHECK 650–1050, SLIDE
     * 1050–1300. Calling this past the end clears the beat, so it changes state.
     */
    public Phase phase(long now) {
        if (start < 0) return Phase.IDLE;
        long t = now - start;
        // A time before start reads as idle but keeps the beat armed.
        if (t < 0) return Phase.IDLE;
        if (t < DONE_MS) return Phase.DONE;
        t -= DONE_MS;
        if (t < GLOW_MS) return Phase.GLOW;
        // t is counted from the end of DONE only, so these limits add up: CHECK ends at 650 and
        // SLIDE at 900 on this scale.
        if (t < GLOW_MS + CHECK_MS) return Phase.CHECK;
        if (t < GLOW_MS + CHECK_MS + SLIDE_MS) return Phase.SLIDE;
        start = -1;
        return Phase.IDLE;
    }

    /**
     * 0..1 through the current phase.
     */
    public float progress(long now) {
        if (start < 0) return 0;
        long t = now - start;
        // Each phase restarts at 0; for example, at 500 ms GLOW is 100/250 = 0.4 through.
        if (t < DONE_MS) return t / (float) DONE_MS;
        t -= DONE_MS;
        if (t < GLOW_MS) return t / (float) GLOW_MS;
        t -= GLOW_MS;
        if (t < CHECK_MS) return t / (float) CHECK_MS;
        t -= CHECK_MS;
        // Held at 1 past the end, until phase() clears start and this returns 0.
        return Math.min(1f, t / (float) SLIDE_MS);
    }
    
    public <S> S shown(long now, S finished, S current) {
        // The SLIDE phase already shows the current step. A null finished step always falls back
        // to current.
        return showsFinished(now) && finished != null ? finished : current;
    }

    public boolean showsFinished(long now) {
        Phase p = phase(now);
        return p == Phase.DONE || p == Phase.GLOW || p == Phase.CHECK;
    }

    /**
     * True when the given step was reached within the inventory screen.
     */
    public static <I, R> boolean finishesInScreen(StepEngine.Step<I, R> inInventory) {
        return inInventory != null && inInventory.reached();
    }
    
    /**
     * True when the step before has been finished:
     * a gather once gathering is done,
     * a craft once more is held than before and the item moved or the target was reached.
     */
    public static boolean finished(StepEngine.Step<?, ?> before, boolean moved, boolean target, long heldBefore,
            long heldNow, boolean gatherDone) {
        if (before == null) return false;
        return switch (before.kind) {
            case GATHER -> gatherDone;
            // The count must rise and the item must also have moved or the target been reached.
            // Every other kind never counts as finished.
            case CRAFT -> heldNow > heldBefore && (moved || target);
            default -> false;
        };
    }
}
