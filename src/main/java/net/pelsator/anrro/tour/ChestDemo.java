package net.pelsator.anrro.tour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

import net.pelsator.anrro.guided.TakeMarks;

/**
 * The scripted chest tour model: what the chest contains, what the hotbar has, and what is still
 * owed. The cost split {@link #need} is supplied by the caller.
 *
 * <p>The chest is {@link #SLOTS} slots and the player's hotbar {@link #HOTBAR} slots; the
 * {@link #click} slot index refers to the chest.</p>
 */
public final class ChestDemo {
    /** How long after the last take the tour counts as done. */
    public static final long END_MS = 1500L;
    public static final int SLOTS = 27;
    public static final int HOTBAR = 9;

    // The chest. Mutable copies: taking an item removes it.
    private final Object[] keys;
    private final long[] counts;

    // What the card needs, and what the taken items have paid toward it.
    private final Object[] want;
    private final long[] need, given;

    // The player's hotbar: items go to the slot already holding them, else the first free one.
    private final Object[] bar = new Object[HOTBAR];
    private final long[] barCount = new long[HOTBAR];

    // Last committed placement. null until placed.
    private int[] x, y;
    private ToIntFunction<String> width;
    private TakeMarks marks = TakeMarks.NONE;
    /**
     * Sentinel. done() checks taken first, so now - lastAt never uses this value.
     */
    private long lastAt = Long.MIN_VALUE;
    private int taken;
    private int version;

    /**
     * @param keys  what the chest holds, one per slot ({@code null} empty); a gap is real, as in a
     *              survival chest where the first stack need not sit in slot 0
     * @param counts per-slot counts
     * @param want  what the card owes, in need order
     * @param need  per card item, what the chest is asked for
     */
    public ChestDemo(Object[] keys, long[] counts, Object[] want, long[] need) {
        // Copied because take() changes keys and counts, and the caller's arrays must stay
        // untouched.
        this.keys = keys.clone();
        this.counts = counts.clone();
        this.want = want.clone();
        this.need = need.clone();
        this.given = new long[want.length];
    }

    /** The chest just opened: lay out and light its takeables. */
    public void place(int[] x, int[] y, ToIntFunction<String> width) {
        this.x = x.clone();
        this.y = y.clone();
        this.width = width;
        mark();
    }

    private void mark() {
        // Does nothing until place() has run, so marks stays NONE before then.
        if (x == null) return;
        List<List<Object>> ks = new ArrayList<>();
        for (Object k : keys) ks.add(k == null ? null : Collections.singletonList(k));
        long[] left = new long[need.length];
        // Clamped at zero so an entry that is already paid never asks for more.
        for (int i = 0; i < need.length; i++) left[i] = Math.max(0L, need[i] - given[i]);
        marks = TakeMarks.of(x, y, ks, counts, want, left, Collections.emptyMap(), width);
    }

    public TakeMarks marks() { return marks; }

    /** What a click did. */
    public enum Click { TAKEN, PLAIN, NONE }

    public Click click(int s, boolean pick, long now) {
        if (x == null) return Click.NONE;
        // A non-pick click changes no state.
        if (!pick) return Click.PLAIN;
        if (s >= 0 && s < SLOTS && marks.take(s) > 0L) {
            take(s);
            taken++;
            lastAt = now;
            return Click.TAKEN;
        }
        return Click.NONE;
    }

    private void take(int s) {
        // Never takes more than the slot actually holds.
        long n = Math.min(marks.take(s), counts[s]);
        Object k = keys[s];
        counts[s] -= n;
        // A slot emptied to zero becomes a gap again.
        if (counts[s] == 0L) keys[s] = null;

        // A stack goes to the slot that already holds it, else the first empty one.
        int to = -1;
        for (int i = 0; i < HOTBAR && to < 0; i++) if (k.equals(bar[i])) to = i;
        for (int i = 0; i < HOTBAR && to < 0; i++) if (bar[i] == null) to = i;
        // If the hotbar is full with no matching slot, the items still leave the chest and still
        // pay toward the card.
        if (to >= 0) {
            bar[to] = k;
            barCount[to] += n;
        }

        // Pay the taken items toward what the card still owes, first matching entry first.
        for (int w = 0; w < want.length && n > 0L; w++) {
            if (k.equals(want[w])) {
                // given never exceeds need, so g is never negative. Need 4, given 1, n 5 gives g
                // 3, and the remaining 2 go to later matching entries or are dropped.
                long g = Math.min(n, need[w] - given[w]);
                given[w] += g;
                n -= g;
            }
        }
        // Bumped on every take so readers can detect changed contents.
        version++;
        mark();
    }

    /** The next chest-slot worth taking at, or -1 when the chest has nothing left for this card. */
    public int target() {
        // Also bounded by keys.length, which may be shorter than SLOTS.
        for (int i = 0; i < SLOTS && i < keys.length; i++) if (marks.take(i) > 0) return i;
        return -1;
    }

    /** Taken something, nothing here is owed anymore, and END_MS has passed since the last take. */
    public boolean done(long now) {
        return taken > 0 && target() < 0 && x != null && now - lastAt >= END_MS;
    }

    // Read-only accessors for the chest and hotbar contents.

    public Object key(int i) { return keys[i]; }
    public long count(int i) { return counts[i]; }
    public Object barKey(int i) { return bar[i]; }
    public long barCount(int i) { return barCount[i]; }
    public int version() { return version; }
}
