/*
 * Stateless rules for how the overlay looks over a screen, how far to lift the JEI button and when
 * the builder is allowed.
 */
package net.pelsator.anrro.drill;

public final class ScreenRule {

    public static final int JEI_BUTTON_LIFT = 22;

    private ScreenRule() {
    }

    public enum Look { BRIGHT, DIMMED, NONE }

    /**
     * Same as the five-argument form with actionHere false.
     */
    public static Look overlay(boolean container, boolean playerInventory,
                               boolean craftingSlot, boolean transferHandler) {
        return overlay(container, playerInventory, craftingSlot, transferHandler, false);
    }

    /**
     * A non-container screen gets NONE. An action on a screen other than the player inventory
     * forces BRIGHT; otherwise BRIGHT needs crafts, so the player inventory with a crafting slot
     * is DIMMED.
     */
    public static Look overlay(boolean container, boolean playerInventory, boolean craftingSlot,
                               boolean transferHandler, boolean actionHere) {
        if (!container) return Look.NONE;
        if (actionHere && !playerInventory) return Look.BRIGHT;
        return crafts(playerInventory, craftingSlot, transferHandler) ? Look.BRIGHT : Look.DIMMED;
    }

    /**
     * Lifts by JEI_BUTTON_LIFT only when the button sits bottom-left while a container is open,
     * otherwise 0.
     */
    public static int lift(boolean bottomLeft, boolean containerOpen) {
        return bottomLeft && containerOpen ? JEI_BUTTON_LIFT : 0;
    }

    public static boolean crafts(boolean playerInventory, boolean craftingSlot, boolean transferHandler) {
        return !playerInventory && (craftingSlot || transferHandler);
    }

    /**
     * The builder is allowed only while no screen is open.
     */
    public static boolean builder(boolean screenOpen) {
        return !screenOpen;
    }
}
