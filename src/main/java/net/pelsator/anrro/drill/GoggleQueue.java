package net.pelsator.anrro.drill;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.pelsator.anrro.guide.Guide;

public final class GoggleQueue<I> {

    private final GoggleHost<I> host;
    /**
     * Screen on which the last successful queue action happened; cardOver compares the current
     * screen against it.
     */
    private Object queuedOn;

    public enum Click {
        NONE,
        QUEUED
    }

    public GoggleQueue(GoggleHost<I> host) {
        this.host = host;
    }

    private final Set<Object> struck = new LinkedHashSet<Object>();
    private int struckVersion;

    public boolean strike(Object key) {
        // Toggles membership: a new key is added and yields true, while an existing key is removed
        // and yields false, so striking one key twice gives true and then false.
        boolean now = struck.add(key) || !struck.remove(key);
        // Bumping the version makes cached GogglePages fail current and be rebuilt with the new
        // struck set.
        struckVersion++;
        host.info("[anrro] list -> " + (now ? "struck " : "unstruck ") + key);
        return now;
    }

    public Set<Object> struck() {
        return Collections.unmodifiableSet(struck);
    }

    public GogglePage<I> page(GogglePage<I> cached, RecipePage<I> view, Items<I> items, Gfx g) {
        ItemQueue<I> q = host.queue();
        if (cached != null && cached.current(view, q, struckVersion)) {
            return cached;
        }
        return GogglePage.of(view, q, struck, struckVersion, items, g);
    }

    public int struckVersion() {
        return struckVersion;
    }

    public void tick() {
        // Removal waits while the queue card is over the screen, so struck entries stay listed,
        // with zero counts, until it closes.
        if (struck.isEmpty() || cardOver(host.screen())) {
            return;
        }
        ItemQueue<I> q = host.queue();
        for (Object k : struck) {
            q.remove(k);
        }
        host.info("[anrro] list -> removed struck " + struck + ": queue " + q.entries());
        struck.clear();
        struckVersion++;
        host.queueChanged();
        ItemQueue.Entry<I> cur = q.current();
        if (cur == null) {
            host.clearTarget();
        } else if (!host.isTarget(cur.item) || !Objects.equals(cur.category, host.targetCategory())) {
            host.target(cur.item, cur.category);
        }
    }

    public boolean cardOver(Object screen) {
        // Requires a screen and Settings.recipeBuilder, then matches either the screen of the last
        // queue action or a queue screen while the queue holds entries.
        return screen != null && Settings.recipeBuilder
                && (screen == queuedOn || host.queueScreen(screen) && !host.queue().isEmpty());
    }

    public Click click(List<?> layouts, I target, String category,
                       int button, boolean shift, boolean ctrl,
                       int perPage, boolean severalPages) {
        ItemQueue.Press p = ItemQueue.press(button, shift, ctrl);
        // When GoggleRule.clickPins allows it, the press goes to the first layout as a recipe pin;
        // a null from dropOn falls back to queueing the plain item.
        if (GoggleRule.clickPins(perPage, severalPages, layouts.size())) {
            Click c = dropOn(layouts.get(0), p);
            if (c != null) {
                return c;
            }
        }
        return queue(target, category, p, null);
    }

    public Click queue(I item, String category, ItemQueue.Press p, String recipe) {
        ItemQueue<I> q = host.queue();
        Items<I> items = host.items();
        Object key = ItemQueue.pinKey(items.key(item), recipe);
        // Stock is looked up only when the key is not yet queued and the press steps up; otherwise
        // 0 is passed.
        long stock = q.count(key) <= 0 && p.step > 0 ? host.stock(item, key, recipe) : 0;
        if (!q.apply(p, key, items.copy(item), category, recipe, stock)) {
            return Click.NONE;
        }
        // Preselection applies only to unpinned items being added.
        if (recipe == null && p.step > 0) {
            host.preselect(item, category);
        }
        host.queueChanged();
        queuedOn = host.screen();
        ItemQueue.Entry<I> cur = q.current();
        host.info("[anrro] goggle -> " + p + " " + host.name(item) + ": queue " + q.entries());
        if (cur == null) {
            host.clearTarget();
            return Click.QUEUED;
        }
        if (!host.isTarget(cur.item) || !Objects.equals(cur.category, host.targetCategory())) {
            host.target(cur.item, cur.category);
        }
        boolean builds = host.opensFor(cur.item, cur.category);
        // The tutorial event depends on whether the host opens a builder for the current entry.
        host.tutorial(builds
                ? Guide.Event.GOGGLE_BUILD
                : Guide.Event.GOGGLE_WALK);
        return Click.QUEUED;
    }

    public Click dropOn(Object layout, ItemQueue.Press p) {
        I item = host.output(layout);
        String sig = item != null ? host.signature(layout, item) : null;
        // Returns null rather than Click.NONE when the layout cannot be pinned, so callers can
        // tell that case apart and fall back.
        if (item == null || sig == null) {
            return null;
        }
        host.info("[anrro] goggle dropped on recipe " + sig);
        return queue(item, host.category(layout), p, sig);
    }

    public Click recipeClick(Object layout, int button, boolean shift, boolean ctrl) {
        ItemQueue.Press p = ItemQueue.press(button, shift, ctrl);
        if (p == ItemQueue.Press.NONE) {
            return Click.NONE;
        }
        Click c = dropOn(layout, p);
        if (c != null) {
            return c;
        }
        I item = host.output(layout);
        // A layout without a signature is queued as its plain output item.
        return item == null ? Click.NONE : queue(item, host.category(layout), p, null);
    }

    public static <I> int tagAt(GogglePage<I> page, RecipePage<I> view, int[] at, int mx, int my) {
        for (int i = 0; i < page.size(); i++) {
            // Returns the first drawable slot with a positive count whose tag contains the point,
            // or -1 when none does.
            if (view.drawable(i) && page.count(i) > 0 && page.inTag(i, at, mx, my)) {
                return i;
            }
        }
        return -1;
    }
}
