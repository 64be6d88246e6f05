package net.pelsator.anrro.builder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The recorded choices per item: a mark, the chosen recipe, the recipes ruled out, and
 * whether the recipe is used as is. Writes are synchronized and replace the map wholesale,
 * so readers always see a consistent snapshot.
 */
public final class Choices
{
    public enum Mark { CHECK, CROSS, CLEAR }

    /** One item's recorded choice. */
    public static final class Entry
    {
        public final Mark mark;
        public final String recipe;
        public final Set<String> ruledOut;
        /** The recipe is used as is. */
        public final boolean asIs;

        public Entry(Mark mark, String recipe, Set<String> ruledOut)
        {
            this(mark, recipe, ruledOut, false);
        }

        public Entry(Mark mark, String recipe, Set<String> ruledOut, boolean asIs)
        {
            this.mark = mark;
            this.recipe = recipe;
            // The set is copied, so later edits to the caller's set do not show here. Null and
            // empty both become the empty set and so compare equal.
            this.ruledOut = ruledOut == null || ruledOut.isEmpty()
                            ? Collections.emptySet()
                            : Collections.unmodifiableSet(new LinkedHashSet<>(ruledOut));
            this.asIs = asIs;
        }

        /** A copy with another mark. */
        Entry mark(Mark m)
        {
            return new Entry(m, recipe, ruledOut, asIs);
        }

        /** A copy with another recipe; asIs survives only when the recipe is unchanged. */
        Entry recipe(String r)
        {
            return new Entry(mark, r, ruledOut, asIs && Objects.equals(r, recipe));
        }

        Entry asIs(boolean on)
        {
            return new Entry(mark, recipe, ruledOut, on);
        }

        /** A copy with {@code sig} added to or removed from the ruled-out set. */
        Entry ruleOut(String sig, boolean out)
        {
            // Entry never changes, so this edits a copy.
            Set<String> s = new LinkedHashSet<>(ruledOut);
            if (out)
                s.add(sig);
            else
                s.remove(sig);
            return new Entry(mark, recipe, s, asIs);
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof Entry e)) return false;
            // Set equality ignores ruled-out order, although the set keeps it.
            return mark == e.mark && Objects.equals(recipe, e.recipe)
                   && ruledOut.equals(e.ruledOut) && asIs == e.asIs;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(mark, recipe, ruledOut, asIs);
        }

        @Override
        public String toString()
        {
            return mark + (recipe == null ? "" : ":" + recipe) + (asIs ? " as is" : "")
                   + (ruledOut.isEmpty() ? "" : " x" + ruledOut);
        }
    }

    // Replaced wholesale under the lock, never mutated, so readers need no lock.
    private volatile Map<String, Entry> entries = Collections.emptyMap();

    public Entry get(String item)
    {
        // This reads the volatile map without the lock.
        return entries.get(item);
    }

    /** The current unmodifiable map, without copying. */
    public Map<String, Entry> snapshot()
    {
        return entries;
    }

    /** Upsert, or remove when {@code e} is null. */
    public synchronized void put(String item, Entry e)
    {
        // An unchanged entry leaves the map as it is.
        if (Objects.equals(entries.get(item), e))
            return;
        // The map is copied and then swapped in. A rewritten key keeps its position, while a
        // removed-then-added item moves to the end.
        Map<String, Entry> m = new LinkedHashMap<>(entries);
        if (e == null)
            m.remove(item);
        else
            m.put(item, e);
        entries = Collections.unmodifiableMap(m);
    }

    public Map<String, Entry> all()
    {
        // This is a mutable copy, unlike snapshot(). Edits to it never reach the choices.
        return new LinkedHashMap<>(entries);
    }

    public synchronized void clear()
    {
        // An empty map is left as it is, with no new write.
        if (!entries.isEmpty())
            entries = Collections.emptyMap();
    }
}
