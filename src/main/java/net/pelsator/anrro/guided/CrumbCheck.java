package net.pelsator.anrro.guided;

/** Whether a recipe-chain crumb draws a check mark. */
public final class CrumbCheck {
    private CrumbCheck() {}

    /**
     * Only CRAFT and GATHER steps carry a chain.
     *
     * @param kind the kind of step
     */
    public static boolean chainOn(StepEngine.Kind kind) {
        // Every other kind gets no chain, so the card reserves no chain strip for it.
        return kind == StepEngine.Kind.CRAFT || kind == StepEngine.Kind.GATHER;
    }

    /**
     * A crumb is checked when it is done, or when it is the final crumb and some of its target is in hand.
     *
     * @param mark the mark the engine put on this crumb
     * @param last whether this is the final crumb, its target
     * @param held how many of its target are in hand
     */
    public static boolean shows(StepEngine.Mark mark, boolean last, long held) {
        // The final crumb needs no DONE mark: any held count above zero checks it.
        return mark == StepEngine.Mark.DONE || (last && held > 0L);
    }
}
