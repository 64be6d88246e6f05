package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The craft queue: rows with counts, their order, the row the screen shows
 * and each row's starting stock.
 *
 * <p>Generic in the item type; the rules here only ask whether two keys are
 * equal.</p>
 */
public final class ItemQueue<I> {

    /** The largest count a row can hold. */
    public static final int MAX = 999;

    /** The order in which the list is worked through. */
    public enum Order { BY_MACHINE, ITEM_BY_ITEM }

    /** What happens to a row once its goal is met. */
    public enum Finished { KEEP, REMOVE }

    /**
     * The finished keys that leave the list: none unless the setting is
     * {@code REMOVE}, and none when every key is finished.
     */
    public static <K> List<K> leaving(Finished finished,
                                      List<K> keys,
                                      int remainderless) {
        // A new list each call, so the caller may change it.
        List<K> leave = new ArrayList<>();
        // Under REMOVE either every key leaves or none does. With 3 keys and remainderless 2 the
        // pass empties the list, so nothing is returned. With 1 key and remainderless 2 the one
        // key leaves.
        if (finished == Finished.REMOVE && !empties(finished, keys, remainderless)) {
            leave.addAll(keys);
        }
        return leave;
    }

    /** Whether a pass empties the whole list. */
    public static boolean empties(Finished finished, List<?> keys,
                                  int remainderless) {
        return finished == Finished.REMOVE && allMade(keys, remainderless);
    }

    /** Whether every key has met its goal; never for an empty list. */
    public static boolean allMade(List<?> keys, int remainderless) {
        // remainderless 0 or below never counts as all made, whatever the list holds.
        return remainderless > 0 && keys.size() >= remainderless;
    }

    /** Whether the screen closes right away after the list emptied. */
    public static boolean closesNow(boolean finished, boolean remainders) {
        return finished && !remainders;
    }

    /**
     * What a press adds and what it takes away.
     *
     * <p>Shift takes the step of ten. Ctrl clears.</p>
     */
    public enum Press {
        /**
         * CLEAR and NONE both have step 0; apply tells them apart by the constant, not by step.
         */
        ADD(1), ADD_TEN(10), TAKE(-1), TAKE_TEN(-10), CLEAR(0), NONE(0);

        /** The change in count; 0 for the last two. */
        public final int step;
        Press(int step) { this.step = step; }
    }

    /** Which press a click is. Left adds, right-click subtracts, ctrl+left
     *  clears; anything else does nothing. */
    public static Press press(int button, boolean shift, boolean ctrl) {
        // Ctrl is tested first, so Ctrl+Shift+left clears.
        if (button == 0 && ctrl) return Press.CLEAR;
        if (button == 0) return shift ? Press.ADD_TEN : Press.ADD;
        // Right-click with Ctrl, and any other button, does nothing.
        if (button == 1 && !ctrl) return shift ? Press.TAKE_TEN : Press.TAKE;
        return Press.NONE;
    }

    /**
     * The count a row shows, or {@code null} for none.
     */
    public static String label(int count) {
        // A count of 0 or below shows no label.
        return count > 0 ? "x" + count : null;
    }

    /**
     * A row's key: the item, plus the recipe when one is fixed.
     */
    public static Object pinKey(Object itemKey, String recipe) {
        // The list compares by its contents, so equal item and recipe give equal keys, and a
        // fixed-recipe key never equals the bare item key.
        return recipe == null ? itemKey : Arrays.asList("recipe", itemKey, recipe);
    }

    /**
     * One row. The key is whatever the caller hands over and is not
     * interpreted.
     *
     * <p>{@code recipe} is the recipe the row is fixed to, or {@code null}.
     * {@code stock} is what was already there when the row was made; the goal
     * is that plus {@code count}.</p>
     */
    public static final class Entry<I> {
        public final Object key;
        public final I item;
        public final String category;
        public final int count;
        /** {@code null} unless the row is fixed to one recipe. */
        public final String recipe;
        /** What was already there when the row was made, clamped at zero. */
        public final long stock;

        public Entry(Object key, I item, String category, int count) {
            this(key, item, category, count, null);
        }

        public Entry(Object key, I item, String category, int count, String recipe) {
            this(key, item, category, count, recipe, 0L);
        }

        public Entry(Object key, I item, String category, int count, String recipe,
                     long stock) {
            this.key = key; this.item = item; this.category = category;
            this.count = count; this.recipe = recipe;
            // Negative stock counts as none: stock -5 with count 3 gives a goal of 3.
            this.stock = Math.max(0, stock);
        }

        /** What the row approaches: stock plus what is still to be made. */
        public long goal() { return stock + count; }

        Entry<I> with(String category, int count) {
            // Only category and count change; key, item, recipe and stock carry over. The count is
            // not clamped here.
            return new Entry<>(key, item, category, count, recipe, stock);
        }

        @Override public String toString() { return key + " x" + count; }
    }

    private final List<Entry<I>> entries = new ArrayList<>();
    private Object current;
    /**
     * Every mutating path bumps this; remove inside a take bumps it a second time.
     */
    private int version;

    /** Bumped on every change; the screen repaints when it sees a new one. */
    public int version() { return version; }

    /**
     * Apply a press to a key.
     *
     * @param category an add leaves the row with this category
     * @return {@code false} if nothing changed: a take on a missing key, a
     *         clear of an empty list, or {@code NONE}
     */
    public boolean apply(Press p, Object key, I item, String category) {
        return apply(p, key, item, category, null);
    }

    /**
     * As {@link #apply(Press, Object, Object, String)}, with the recipe a new
     * row is fixed to. An existing row keeps its recipe.
     */
    public boolean apply(Press p, Object key, I item, String category, String recipe) {
        return apply(p, key, item, category, recipe, 0L);
    }

    /**
     * As {@link #apply(Press, Object, Object, String, String)}, with the stock
     * a new row starts from. An existing row keeps its stock.
     */
    public boolean apply(Press p, Object key, I item, String category, String recipe,
                         long stock) {
        switch (p) {
            case ADD:
            case ADD_TEN: {
                int i = indexOf(key);
                if (i < 0) {
                    // A new row starts at 1 or 10, capped at MAX.
                    entries.add(new Entry<>(key, item, category, Math.min(MAX, p.step),
                            recipe, stock));
                } else {
                    // An existing row takes the new category, and its count caps at MAX: 995 + 10
                    // gives 999.
                    entries.set(i, entries.get(i).with(category,
                            Math.min(MAX, entries.get(i).count + p.step)));
                }
                // An add always makes the key current, even if the row already existed.
                current = key;
                version++;
                return true;
            }
            case TAKE:
            case TAKE_TEN: {
                int i = indexOf(key);
                if (i < 0) {
                    return false;
                }
                // There is no lower clamp: 3 - 10 gives -7, and the row is removed.
                int next = entries.get(i).count + p.step;
                if (next > 0) {
                    entries.set(i, entries.get(i).with(entries.get(i).category, next));
                    current = key;
                } else {
                    // remove has already bumped version and moved current if needed.
                    remove(key); // subtracting past the bottom removes the row
                }
                version++;
                return true;
            }
            case CLEAR:
                return clear();
            default:
                return false;
        }
    }

    /** Empty the whole list, including the row the screen shows.
     *  @return whether there was anything to clear */
    public boolean clear() {
        boolean had = !entries.isEmpty();
        entries.clear();
        current = null;
        // version is bumped even when the list was already empty, though false is returned.
        version++;
        return had;
    }

    /** @return {@code false} if the key was not in the list. */
    public boolean remove(Object key) {
        int i = indexOf(key);
        if (i < 0) {
            return false;
        }
        entries.remove(i);
        version++;
        // If the removed row was shown, the last remaining row is shown instead.
        if (Objects.equals(current, key)) {
            // The shown row passes to the last row in the list, not to a neighbour of the removed
            // one.
            current = entries.isEmpty() ? null : entries.get(entries.size() - 1).key;
        }
        return true;
    }

    /**
     * Append a row that was removed, unless it has no count or its key is
     * already in the list. It becomes current only when nothing is.
     */
    public void restore(Entry<I> entry) {
        // Rows with a count of 0 or below are dropped. The count is capped at MAX on the way back
        // in.
        if (entry.count <= 0 || indexOf(entry.key) >= 0) {
            return;
        }
        entries.add(new Entry<>(entry.key, entry.item, entry.category,
                Math.min(MAX, entry.count), entry.recipe, entry.stock));
        if (current == null) {
            current = entry.key;
        }
        version++;
    }

    /**
     * Put a taken row back at a position, clamped to the list, and make it
     * current. Does nothing if its key is already in the list.
     */
    public void reinsert(Entry<I> entry, int position) {
        if (indexOf(entry.key) >= 0) {
            return;
        }
        // The position is clamped: -3 inserts at the front, and anything past the end appends.
        // Unlike restore, the entry goes in as given, without a count cap.
        entries.add(Math.max(0, Math.min(position, entries.size())), entry);
        current = entry.key;
        version++;
    }

    /** Point the screen at a key already in the list. A key that is not does
     *  nothing. */
    public void focus(Object key) {
        // A null key gives -1 from indexOf, so equals is never called on null. Focusing the
        // current key again bumps nothing.
        if (indexOf(key) >= 0 && !key.equals(current)) {
            current = key;
            version++;
        }
    }

    /** @return 0 for an unknown key. */
    public int count(Object key) {
        int i = indexOf(key);
        return i < 0 ? 0 : entries.get(i).count;
    }

    /** 0 for an unknown key, like {@link #count}. */
    public long goal(Object key) {
        int i = indexOf(key);
        return i < 0 ? 0L : entries.get(i).goal();
    }

    /** A snapshot of the rows, in the order they were added. */
    public List<Entry<I>> entries() {
        // A copy: later changes to the queue do not show in it.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /** The row the screen should show. {@code null} when there is none. */
    public Entry<I> current() {
        // With no current key, indexOf gives -1 and the result is null.
        int i = indexOf(current);
        return i < 0 ? null : entries.get(i);
    }

    public boolean isEmpty() { return entries.isEmpty(); }
    public int size() { return entries.size(); }

    private int indexOf(Object key) {
        // A null key is never found.
        if (key == null) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            // Linear scan using each row key's equals; a key appears at most once, since adds,
            // restore and reinsert check for it first.
            if (entries.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
