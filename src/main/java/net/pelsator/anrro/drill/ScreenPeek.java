/*
 * Saves the view and hidden state in place when a screen swaps in an overlay view, and hands them
 * back once when that screen closes.
 */
package net.pelsator.anrro.drill;

public final class ScreenPeek<V> {

    private boolean active;
    private V view;
    private boolean hidden;

    /**
     * Clears active first, so a screen that gets no overlay also makes the next closed return
     * null. Otherwise it saves the current state and returns machineView for BRIGHT and
     * containerView for DIMMED.
     */
    public V opened(ScreenRule.Look look, boolean playerInventory,
                    boolean guided, boolean hasTarget,
                    V currentView, boolean currentlyHidden,
                    V machineView, V containerView) {
        active = false;
        if (look == ScreenRule.Look.NONE || playerInventory || guided || !hasTarget) return null;
        active = true;
        view = currentView;
        hidden = currentlyHidden;
        return look == ScreenRule.Look.BRIGHT ? machineView : containerView;
    }

    /**
     * Hands back the saved state once; later calls return null until another opened succeeds.
     */
    public Restore<V> closed() {
        if (!active) return null;
        active = false;
        return new Restore<>(view, hidden);
    }

    public static final class Restore<V> {

        public final V view;

        public final boolean hidden;

        Restore(V view, boolean hidden) {
            this.view = view;
            this.hidden = hidden;
        }
    }
}
