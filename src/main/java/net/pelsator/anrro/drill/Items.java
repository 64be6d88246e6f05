package net.pelsator.anrro.drill;

import java.util.Collections;
import java.util.Map;

/**
 * The questions the planner asks an item, answered by whoever owns the item
 * type.
 */
public interface Items<I> {

    /**
     * The defaults of sameItem and family rely on this; sameItem calls equals on the returned key,
     * so it must not be null there.
     */
    Object key(I item);

    /**
     * A null key gives the string "null".
     */
    default String id(I item) { return String.valueOf(key(item)); }

    /**
     * Whether two items count as the same ingredient. Defaults to comparing
     * {@link #key}s.
     */
    default boolean sameItem(I a, I b) { return key(a).equals(key(b)); }

    /**
     * Whether a held item satisfies a wanted one. Defaults to
     * {@link #sameItem}.
     */
    default boolean matchesWanted(I wanted, I held) {
        // The argument order is kept: wanted first, then held.
        return sameItem(wanted, held);
    }

    /**
     * By default every stack counts as one, in both count and amount.
     */
    default int count(I item) { return 1; }
    default int amount(I item) { return 1; }

    /**
     * The mod an item's identity belongs to, or {@code null} when unknown.
     */
    default String itemMod(I item) { return null; }

    /** Whether the item belongs to the basic set. */
    default boolean basic(I item) { return false; }

    /** The family an item belongs to; defaults to its {@link #key}. */
    default Object family(I item) { return key(item); }

    /**
     * A persistent id for a family key, or {@code null} when none can be made.
     */
    default String familyId(Object family) { return null; }

    /** Inverse of {@link #familyId}; {@code null} when unknown. */
    default Object familyOf(String persistent) { return null; }

    default boolean dye(I item) { return false; }

    /** The item's tags; none by default. */
    default Map<String, Object> tags(I item) { return Collections.emptyMap(); }

    /**
     * The form of an item used for display; the item itself by default.
     */
    default I displayable(I item) { return item; }

    /**
     * An extra line shown under the item's name, or {@code null} for none.
     */
    default String subtitle(I item) { return null; }

    /**
     * A stricter key than {@link #key}; defaults to it.
     */
    default String exactKey(I item) { return String.valueOf(key(item)); }

    /**
     * The default exactKey goes through String.valueOf, so it is never null here.
     */
    default boolean exactSame(I a, I b) { return exactKey(a).equals(exactKey(b)); }

    /**
     * By default the same instance comes back, so a change to the copy also changes the original.
     */
    default I copy(I item) { return item; }

    /**
     * By default only null counts as empty.
     */
    default boolean isEmpty(I item) { return item == null; }

    /** The item in a form that can be saved; {@link #decode} reverses it. */
    default Object encode(I item) { return item; }

    @SuppressWarnings("unchecked")
    default I decode(Object saved) { return (I) saved; }
}
