package net.pelsator.anrro.guided;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.guide.Guide;

/**
 * `I` is the item type and `R` the recipe type, as GuideCard uses them.
 */
public interface GuideHost<I, R> {

    boolean planned();

    GuidedPlan<I, R> plan();

    boolean shown();

    void screenOpened();

    void screenClosed();

    void somethingHere();

    /** The player's inventory changed. */
    void inventoryChanged();

    void clear();

    /** Hides the guide; does nothing by default. */
    default void hide() {}

    /** A guide event, forwarded to the host. */
    void tutorial(Guide.Event e);

    /** The ledger of done steps. */
    DoneSteps doneSteps();

    /** The ledger changed outside the tick. */
    void doneChanged();

    ItemQueue<I> queue();

    /** The queue changed. */
    void queueChanged();

    // How long the recipe cooks, in ms.
    long cookMillis(R recipe);

    /** Adds a crafted step's takes to the marks. */
    void takeMarks(StepEngine.Step<I, R> step);

    /** Reports a failure. */
    void failed(Throwable e);

}
