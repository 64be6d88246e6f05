package net.pelsator.anrro.guide;

/** A one-shot flag requesting that the tutorial start over. */
public final class TutorialReset {

    /**
     * Volatile so a request set on one thread is seen by the thread calling take.
     */
    private static volatile boolean requested;

    private TutorialReset() {}

    /** Requests that the tutorial start over. */
    public static void request() { requested = true; }

    /** Returns whether the tutorial was requested, clearing the flag: it acts exactly once. */

    public static boolean take() {
        boolean value = requested;
        requested = false;
        return value;
    }
}
