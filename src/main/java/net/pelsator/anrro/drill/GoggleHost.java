/*
 * Game-side callbacks that GoggleQueue relies on: reading outputs, signatures and categories from
 * recipe layouts, the shared ItemQueue, stock counts, the current target and screen, tutorial
 * events and log messages.
 */
package net.pelsator.anrro.drill;

import net.pelsator.anrro.guide.Guide;

public interface GoggleHost<I> {

    Items<I> items();

    I output(Object layout);

    String signature(Object layout, I item);

    String category(Object layout);

    String name(I item);

    ItemQueue<I> queue();

    long stock(I item, Object key, String recipe);

    void queueChanged();

    void clearTarget();

    boolean isTarget(I item);

    String targetCategory();

    void target(I item, String category);

    void preselect(I item, String category);

    boolean opensFor(I item, String category);

    void tutorial(Guide.Event event);

    Object screen();

    /**
     * With the false default, GoggleQueue.cardOver matches only the screen on which the last queue
     * action happened.
     */
    default boolean queueScreen(Object screen) {
        return false;
    }

    void info(String message);
}
