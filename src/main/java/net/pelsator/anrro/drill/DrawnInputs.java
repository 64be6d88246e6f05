package net.pelsator.anrro.drill;

import java.util.List;

/** The input slots drawn onto the grid. */
public final class DrawnInputs {

    private DrawnInputs() {}

    /** {@code drawn} when non-empty, else {@code data}. */
    public static <I> List<List<I>> slots(List<List<I>> drawn, List<List<I>> data) {
        // A null or empty drawn list falls back to data, which may itself be null.
        return drawn != null && !drawn.isEmpty() ? drawn : data;
    }
}
