package net.pelsator.anrro.drill;

/**
 * What a click with the goggle does.
 *
 * <ul>
 *   <li>{@link Action#HIDE} — the same item and the same mechanism as the one being shown,
 *       while it is showing: the view closes;</li>
 *   <li>{@link Action#SHOW_GRID} — the same item and the same mechanism, while nothing is
 *       showing;</li>
 *   <li>{@link Action#TARGET} — anything else, and every click in guided mode.</li>
 * </ul>
 */
public final class GoggleRule {

    public enum Action { HIDE, SHOW_GRID, TARGET }

    /**
     * How many consecutive ticks the goggle keeps closing our screens after a
     * hide.
     */
    public static final int WORLD_GUARD_TICKS = 5;

    /** Where a close leads: back to the world, or nowhere. */
    public enum Close { WORLD, STAY }

    private GoggleRule() {}

    /** In guided mode every click targets; otherwise as
     *  {@link #click(boolean, String, String, boolean)}. */
    public static Action click(boolean guided, boolean sameItem,
                               String currentUid, String clickedUid, boolean showing) {
        // Guided mode is checked first, so sameItem and both uids are ignored there.
        return guided ? Action.TARGET
                      : click(sameItem, currentUid, clickedUid, showing);
    }

    /**
     * Whether a click goes to the pins: one pin per page, more than one page,
     * and exactly one pin shown.
     *
     * @param shown how many pins are on screen right now
     */
    public static boolean clickPins(int perPage, boolean severalPages, int shown) {
        // All three must hold: perPage 1, several pages and one pin shown gives true, while two
        // pins shown or a single page gives false.
        return perPage == 1 && severalPages && shown == 1;
    }

    /** Whether another close is due this tick: ticks are left and a screen is open. */
    public static boolean closeAgain(int ticksLeft, boolean screenOpen) {
        // Once ticksLeft reaches 0 the guard stops, even if a screen is still open.
        return ticksLeft > 0 && screenOpen;
    }

    public static Close closeTo(boolean overlaySet) {
        // This overload ignores guided mode; callers that know the mode use the two-argument form.
        return overlaySet ? Close.WORLD : Close.STAY;
    }

    /** In guided mode a close always stays. */
    public static Close closeTo(boolean overlaySet, boolean guided) {
        return guided ? Close.STAY : closeTo(overlaySet);
    }

    /** Outside guided mode: the same item and mechanism toggles the view, anything else targets. */
    public static Action click(boolean sameItem, String currentUid, String clickedUid,
                                boolean showing) {
        // Two missing mechanisms count as the same one.
        boolean sameMechanism = currentUid == null ? clickedUid == null : currentUid.equals(clickedUid);
        if (sameItem && sameMechanism) {
            // Only a click on the same item and mechanism can hide; while nothing is showing it
            // opens the grid instead.
            return showing ? Action.HIDE : Action.SHOW_GRID;
        }
        return Action.TARGET;
    }
}
