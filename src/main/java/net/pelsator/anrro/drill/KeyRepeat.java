package net.pelsator.anrro.drill;

/**
 * One press, then repeats.
 *
 * <p>The first update a button is down carries its press; while it stays
 * down, further presses come at {@link #REPEAT_MS} intervals, and releasing
 * the button rearms it. One instance per button.</p>
 */
public final class KeyRepeat {

    /** The interval between repeats, in milliseconds. */
    public static final long REPEAT_MS = 150;

    private final boolean repeat;
    private boolean down;
    private long next;

    /** A button that repeats while held. */
    public KeyRepeat() { this(true); }

    /**
     * @param repeat whether holding this button presses it over again
     */
    public KeyRepeat(boolean repeat) { this.repeat = repeat; }

    /**
     * @return true if this update counts as a press
     */
    public boolean update(boolean physicallyDown, long nowMs) {
        if (!physicallyDown) {
            // A release rearms the button, so the next down is a fresh press.
            down = false;
            return false;
        }
        if (!down) {
            down = true;
            // The first repeat comes one interval after the press: a press at 1000 repeats at
            // 1150, then 1300.
            next = nowMs + REPEAT_MS;
            return true;
        }
        // When repeat is false, only the first update of a hold counts as a press.
        if (repeat && nowMs >= next) {
            // The next repeat is timed from now, so a late update delays every later repeat.
            next = nowMs + REPEAT_MS;
            return true;
        }
        return false;
    }
}
