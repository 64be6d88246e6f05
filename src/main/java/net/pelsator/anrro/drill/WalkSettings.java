package net.pelsator.anrro.drill;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The settings a walk is built from, value-compared to decide when it must rebuild. */
public final class WalkSettings {

    public final boolean cycle;
    public final FollowMode mode;
    public final DrillOrder order;
    public final int maxItems;
    public final Set<String> excluded;
    public final boolean jecActive;

    public WalkSettings(FollowMode mode, DrillOrder order, int maxItems,
            Set<String> excluded, boolean jecActive) {
        // The shorter constructor leaves cycle off.
        this(mode, order, maxItems, excluded, jecActive, false);
    }

    public WalkSettings(FollowMode mode, DrillOrder order, int maxItems,
            Set<String> excluded, boolean jecActive, boolean cycle) {
        this.cycle = cycle;
        this.mode = mode;
        this.order = order;
        this.maxItems = maxItems;
        // Copied into an unmodifiable set so later changes to the caller's set cannot change
        // equality. A null set is stored as empty, so null and empty compare equal.
        this.excluded = excluded != null
                ? Collections.unmodifiableSet(new LinkedHashSet<>(excluded)) : Collections.emptySet();
        this.jecActive = jecActive;
    }

    /** Returns whether the walk must rebuild for the change from before to after: always when there
     *  were no settings before, otherwise when any setting differs. */
    public static boolean rebuildNeeded(WalkSettings before, WalkSettings after) {
        // A null after also counts as a change, since equals rejects null.
        return before == null || !before.equals(after);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WalkSettings other)) return false;
        return mode == other.mode
                && order == other.order
                && maxItems == other.maxItems
                && excluded.equals(other.excluded)
                && jecActive == other.jecActive
                && cycle == other.cycle;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal settings always hash alike.
        return Arrays.hashCode(new Object[]{mode, order, maxItems, excluded, jecActive, cycle});
    }
}
