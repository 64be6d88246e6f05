package net.pelsator.anrro.builder;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.guide.Guide;

/**
 * Whats view needs from outside, I is items type, R is recipe type
 */
public interface BuilderHost<I, R> {

    /**
     * Shared recipe data
     */
    RecipeIndex<I, R> index();

    /**
     * Display names for items and recipes
     */
    BuildTree.Names<I, R> names();

    /**
     * Identity string for a recipe
     */
    String signature(R recipe);

    /**
     * Persisted build-path decisions: item -> (mark, chosen recipe, rule-outs)
     */
    Choices choices();

    /**
     * Saves the choices
     */
    void saveChoices();

    /**
     * Current time in ms
     */
    long now();

    /**
     * Whether a screen is open
     */
    boolean screenOpen();

    /**
     * When the current load-free streak began, or Long.MAX_VALUE while loading
     */
    long loadingWindowEnd();

    /**
     * Whether the world is loading
     */
    boolean worldLoading();

    /**
     * Current target item
     */
    I target();

    /**
     * Category of the goggled target, null otherwise
     */
    String targetCategory();

    /**
     * Whether the given item is the target
     */
    boolean isTarget(I item);

    /**
     * The ordered queue model
     */
    ItemQueue<I> queue();

    /**
     * Called after the queue changes
     */
    void queueChanged();

    /**
     * Live tree mutation hooks
     */
    void select(I item, String category);

    /**
     * Further live-tree mutation hooks, alongside select.
     */
    void keepListEmpty();

    void clearTarget();

    void recalculate();

    /**
     * Ends the selection flow
     */
    void dismiss();

    /**
     * Shows the target's shape
     */
    void showShape();

    /**
     * Guide
     * Feeds a tutorial event; true if it was consumed
     */
    boolean tutorial(Guide.Event event);

    /**
     * Recipe cards
     * Opens the card detail for a recipe
     */
    void card(String title, String line, String keyLine);

    /**
     * Browser
     * Flips the browser page by this many
     */
    void browse(int dir);

    /**
     * Snaps the browser back to the first page
     */
    void browseReset();

    /**
     * Logging
     */
    void info(String msg);

    /**
     * A warning passed together with the throwable behind it.
     */
    void warn(String msg, Throwable ex);
}
