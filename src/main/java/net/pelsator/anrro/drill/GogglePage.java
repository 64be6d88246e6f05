/*
 * Snapshot of one recipe page's queue state, holding per-slot pinned counts, slot boxes, count
 * labels and tag rectangles so drawing need not query the queue every frame. of builds it from the
 * page, the ItemQueue and the struck keys. current checks whether a cached copy still matches the
 * page id (by identity), queue version, page size and struck version; GoggleQueue.page rebuilds it
 * when that check fails. Boxes and tags are flat arrays of four ints per slot: x, y, width,
 * height.
 */
package net.pelsator.anrro.drill;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GogglePage<I> {

    public static final float TAG_SCALE = 0.75f;
    private final Object id;
    private final int version;
    private final int size;
    private final int struckVersion;
    public final int queued;
    public final String queuedLabel;
    public final float queuedScale;
    public final float queuedW;
    private final int[] counts;
    private final int[] box;
    private final String[] labels;
    private final int[] tags;
    private final int tagH;
    private boolean[] buttons;

    private GogglePage(Object id, int version, int struckVersion, int size, int queued, String queuedLabel,
                       float queuedScale, float queuedW, int[] counts, int[] box, String[] labels, int[] tags, int tagH) {
        this.id = id;
        this.version = version;
        this.struckVersion = struckVersion;
        this.size = size;
        this.queued = queued;
        this.queuedLabel = queuedLabel;
        this.queuedScale = queuedScale;
        this.queuedW = queuedW;
        this.counts = counts;
        this.box = box;
        this.labels = labels;
        this.tags = tags;
        this.tagH = tagH;
    }

    public boolean current(RecipePage<I> page, ItemQueue<I> q) {
        return current(page, q, 0);
    }

    public boolean current(RecipePage<I> page, ItemQueue<I> q, int struckVersion) {
        // The page id is compared by reference, so an equal but different id object counts as
        // stale.
        return page.id() == id && q.version() == version
                && page.size() == size && this.struckVersion == struckVersion;
    }

    public static <I> GogglePage<I> of(RecipePage<I> page, ItemQueue<I> q, Items<I> items, Gfx g) {
        return of(page, q, Collections.<Object>emptySet(), 0, items, g);
    }

    public static <I> GogglePage<I> of(RecipePage<I> page, ItemQueue<I> q, Set<Object> struck, int struckVersion, Items<I> items, Gfx g) {
        int n = page.size();
        I out = page.output();
        // A struck output counts as not queued and shows no header count.
        int queued = out == null || struck.contains(items.key(out))
                ? 0 : q.count(items.key(out));
        String ql = ItemQueue.label(queued);
        // Labels of up to three characters are drawn at TAG_SCALE and longer ones at 0.5 so they
        // fit; a null label has width 0.
        float qs = (ql != null && ql.length() <= 3) ? TAG_SCALE : 0.5f;
        float qw = ql == null ? 0 : g.textWidth(ql) * qs;
        int[] counts = new int[n];
        // Collects item keys that have a recipe-pinned, unstruck entry, and only those slots look
        // up per-recipe counts below.
        Set<Object> pinned = new HashSet<Object>();
        for (ItemQueue.Entry<I> e : q.entries()) {
            if (e.recipe != null && !struck.contains(e.key)) {
                pinned.add(items.key(e.item));
            }
        }
        for (int i = 0; i < n; i++) {
            I item = page.output(i);
            if (item == null || !pinned.contains(items.key(item))) {
                continue;
            }
            String sig = page.signature(i, item);
            if (sig == null) {
                continue;
            }
            Object pk = ItemQueue.pinKey(items.key(item), sig);
            // The pin key joins the item key with the slot's recipe signature; a struck pin shows
            // 0 instead of its queued count.
            counts[i] = struck.contains(pk) ? 0 : q.count(pk);
        }
        int[] box = new int[4 * n];
        int[] r = new int[4];
        for (int i = 0; i < n; i++) {
            page.box(i, r);
            System.arraycopy(r, 0, box, 4 * i, 4);
        }
        // Example: a line height of 9 gives ceil(6.75) + 1 = 8.
        int tagH = (int) Math.ceil(g.lineHeight() * TAG_SCALE) + 1;
        String[] labels = new String[n];
        int[] tags = new int[4 * n];
        for (int i = 0; i < n; i++) {
            labels[i] = ItemQueue.label(counts[i]);
            if (labels[i] != null) {
                tagRect(box, i, g.textWidth(labels[i]), tagH, tags);
            }
        }
        return new GogglePage<I>(page.id(), q.version(), struckVersion, n, queued, ql,
                qs, qw, counts, box, labels, tags, tagH);
    }

    private static void tagRect(int[] box, int i, int textW, int tagH, int[] out) {
        // Example: textW 12 gives w = ceil(9) + 2 = 11. For a box at x 10 with width 18, the tag
        // starts at x 17, right-aligned to the box, and rises tagH - 2 above the box top.
        int w = (int) Math.ceil(textW * TAG_SCALE) + 2;
        out[4 * i] = box[4 * i] + box[4 * i + 2] - w;
        out[4 * i + 1] = box[4 * i + 1] - tagH + 2;
        out[4 * i + 2] = w;
        out[4 * i + 3] = tagH;
    }

    public int size() {
        return size;
    }

    public int count(int i) {
        // Out-of-range indexes give 0 here, while label and tagRect index their arrays without a
        // bounds check.
        return i < 0 || i >= size ? 0 : counts[i];
    }

    public String label(int i) {
        return labels[i];
    }

    public void tagRect(int i, int[] at, int[] out) {
        int w = tags[4 * i + 2];
        int h = tags[4 * i + 3];
        // at holds an x, y pair per slot; a slot past its end or marked NO_PLACE keeps the cached
        // tag position, otherwise the tag is right-aligned to at's x plus GoggleDraw.SIZE + 1.
        boolean button = at != null && 2 * i + 1 < at.length
                && at[2 * i] != NO_PLACE;
        out[0] = button ? at[2 * i] + GoggleDraw.SIZE + 1 - w : tags[4 * i];
        out[1] = button ? at[2 * i + 1] - 2 : tags[4 * i + 1];
        out[2] = w;
        out[3] = h;
    }

    public int[] boxes() {
        return box;
    }

    public boolean inTag(int i, int[] at, int mx, int my) {
        if (labels[i] == null) {
            return false;
        }
        int[] r = new int[4];
        tagRect(i, at, r);
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    public boolean[] buttons(RecipePage<I> page) {
        // Computed once, from the first page passed; later calls return the same array whatever
        // page they receive, and slots beyond that page's size stay false.
        if (buttons == null) {
            boolean[] t = new boolean[size];
            for (int i = 0; i < size && i < page.size(); i++) {
                if (page.drawable(i)) {
                    t[i] = page.output(i) != null;
                }
            }
            buttons = t;
        }
        return buttons;
    }

    public static final int NO_PLACE = -1000;

}
