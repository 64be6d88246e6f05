package net.pelsator.anrro.guided;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The guide's crediting ledger: extra credit per step, the done set, and whether the queue was gathered. */
public final class DoneSteps {
    // Credit beyond what is held, per step.
    private final Map<Object, Long> extra = new HashMap<>();
    // The last held count per step, so a drop can be told apart.
    private final Map<Object, Long> last = new HashMap<>();
    private final Set<Object> done = new HashSet<>();
    private boolean gathered;

    public long extra(Object key) {
        Long n = extra.get(key);
        return n == null ? 0L : n;
    }

    public boolean done(Object key) {
        return done.contains(key);
    }

    public boolean isEmpty() {
        return extra.isEmpty() && done.isEmpty() && !gathered;
    }

    /** Whether the queue counts as gathered. */
    public boolean gathered() {
        return gathered;
    }

    /** Sets the gathered flag, reporting whether it changed. */
    boolean gathered(boolean now) {
        boolean changed = now != gathered;
        gathered = now;
        return changed;
    }

    public void clear() {
        extra.clear();
        last.clear();
        done.clear();
        gathered = false;
    }

    /**
     * Credits a step against its need, using whether it was already done as the latch. Reports whether the
     * ledger moved: the extra credit changed, or the step's done state flipped.
     */
    boolean update(Object key, long need, long held, long pending) {
        return update(key, need, held, pending, done.contains(key));
    }

    /** Same, with the latch given by the caller. */
    boolean update(Object key, long need, long held, long pending, boolean latched) {
        long before = extra(key);
        boolean wasDone = done.contains(key);
        long x = before;
        Long l = last.get(key);
        // Only a latched step with a previous count credits a fall in what is held, so items used
        // up still count toward the need.
        if (latched && l != null && held < l) {
            // A drop in the held count is credited, capped by what is still missing.
            long unseen = Math.max(0L, need - (held + x + pending));
            // For example, need 10, last 8, held 3, no credit and nothing pending: unseen is 7, so
            // the credit is min(5, 7) = 5.
            x += Math.min(l - held, unseen);
        }
        // Credit never exceeds what `held` is short of `need`, so it drops to zero once enough is
        // held.
        x = Math.min(x, Math.max(0L, need - held));
        if (x > 0L) extra.put(key, x); else extra.remove(key);
        // The held count is recorded on every call, latched or not, so the next drop is measured
        // from this one.
        last.put(key, held);
        // A need of zero or less never counts as done.
        boolean now = need > 0L && held + x + pending >= need;
        if (now) done.add(key); else done.remove(key);
        return x != before || now != wasDone;
    }

    public Map<Object, Long> extras() {
        return Collections.unmodifiableMap(extra);
    }

    public Set<Object> dones() {
        return Collections.unmodifiableSet(done);
    }

    public void restoreGathered(boolean g) {
        this.gathered = g;
    }

    public void restore(Object key, boolean isDone, long extra) {
        if (isDone) done.add(key);
        // Restoring adds without clearing and records no held count, so no drop is credited until
        // the next `update`.
        if (extra > 0L) this.extra.put(key, extra);
    }
}
