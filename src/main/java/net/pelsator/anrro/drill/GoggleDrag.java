package net.pelsator.anrro.drill;

/**
 * Pure press/move/release drag state machine for the {@link ItemQueue} goggle — screen-free, so the input routing can be unit
 * tested without a GUI.
 *
 * <p>A turn resolves on <em>release</em>: a press-release that never travelled past {@link #SLOP} is a click, otherwise it is
 * a drag whose drop either lands on a recipe entry or nowhere.
 */
public final class GoggleDrag {

    /**
     * How far a turn must travel from where it went down before it stops being a click and becomes a drag.
     */
    public static final int SLOP = 4;

    /**
     * Where a completed turn resolves. {@link #CLICK} is a turn that never became a drag. {@link #RECIPE} is a drag dropped
     * on a recipe entry. {@link #NONE} is a drag dropped anywhere else, or a release with nothing armed.
     */
    public enum Drop {
        NONE, CLICK, RECIPE
    }

    /**
     * What the screen should draw for the recipe under the cursor during a ghost drag: {@link #TARGET}, or {@link #BRIGHT}
     * when it is also directly under the ghost. Anything else is {@link #NONE}.
     */
    public enum Look {
        NONE, TARGET, BRIGHT
    }

    /** The button that went down, or -1 when nothing is armed. */
    private int button = -1;

    /** True once the turn has travelled past {@link #SLOP}: a drag, not a click. */
    private boolean left;

    /** Where it went down. */
    private int x0;
    private int y0;

    /** Arm a turn and reset the drag flag. */
    public void press(int button, int x, int y) {
        // A second press overwrites any armed turn without resolving it, restarting travel from
        // the new point.
        this.button = button;
        this.left = false;
        this.x0 = x;
        this.y0 = y;
    }

    /** The armed button, or -1. */
    public int button() {
        return button;
    }

    /** Whether a turn is in flight. */
    public boolean dragging() {
        return button >= 0;
    }

    /**
     * Record the cursor moving during the held turn, going {@link #ghost()} once it has gone past {@link #SLOP}. Returns
     * {@code true} only on the <em>transition</em> into a ghost drag. Ignores movement with no turn in flight and never
     * un-travels once grabbed.
     */
    public boolean move(int x, int y) {
        // Once the turn has left, later moves return false, so callers see true exactly once per
        // drag.
        if (button < 0 || left) {
            return false;
        }
        // Travel is checked per axis, not as a straight-line distance, and reaching SLOP is
        // enough: a move of (3, 3) stays a click, while (4, 0) or (0, -4) turns the press into a
        // drag.
        if (Math.abs(x - x0) >= SLOP || Math.abs(y - y0) >= SLOP) {
            left = true;
            return true;
        }
        return false;
    }

    /**
     * What the cursor is acting on, for the screen to draw. With no ghost in flight, or when {@code recipe} is false, this is
     * {@link Look#NONE}; otherwise {@link Look#BRIGHT} when {@code atRecipe} is true and {@link Look#TARGET} when not.
     */
    public Look look(boolean recipe, boolean atRecipe) {
        if (!ghost() || !recipe) {
            return Look.NONE;
        }
        return atRecipe ? Look.BRIGHT : Look.TARGET;
    }

    /** True when a turn is armed and has travelled past {@link #SLOP}. */
    public boolean ghost() {
        return button >= 0 && left;
    }

    /**
     * Finish the turn at the release point. {@code recipe} is whether the release lands on a recipe entry. Returns what the
     * release resolves to and always clears the state.
     *
     * <p>A turn that never travelled past {@link #SLOP} is a {@link Drop#CLICK}. A drag released on a recipe is
     * {@link Drop#RECIPE}; a drag released anywhere else, or a release with nothing armed, is {@link Drop#NONE}.
     */
    public Drop release(boolean recipe) {
        if (button < 0) {
            return Drop.NONE;
        }
        // Read the drag flag before clearing it, since the state is reset before the result is
        // chosen.
        boolean dragged = left;
        button = -1;
        left = false;
        if (!dragged) {
            return Drop.CLICK;
        }
        return recipe ? Drop.RECIPE : Drop.NONE;
    }

    /** Drop any armed turn. */
    public void cancel() {
        button = -1;
        left = false;
    }

    /**
     * The count {@code press} would leave starting from {@code count}: adds are capped at 999, takes floor at zero,
     * {@code CLEAR} gives zero and any other press leaves the count unchanged.
     */
    public static int after(int count, ItemQueue.Press press) {
        return switch (press) {
            case ADD, ADD_TEN -> Math.min(999, count + press.step);
            // A count already at or below zero comes back as 0 rather than going further negative.
            case TAKE, TAKE_TEN -> count <= 0 ? 0 : Math.max(0, count + press.step);
            case CLEAR -> 0;
            default -> count;
        };
    }

    /**
     * The stamp shown for a press: the plain label when nothing changes or when starting from zero or less, otherwise
     * {@code x3 → x14}.
     */
    public static String preview(int count, ItemQueue.Press press) {
        int next = after(count, press);
        // A press that changes nothing, such as an add at 999, shows just the current label with
        // no arrow.
        if (next == count) {
            return ItemQueue.label(count);
        }
        // Starting from zero or less, only the resulting count is shown.
        if (count <= 0) {
            return ItemQueue.label(next);
        }
        return "x" + count + " → x" + next;
    }
}
