package net.pelsator.anrro.drill;

import java.util.function.Supplier;

/**
 * When JEC answers instead of the follow mode.
 */
public final class JecRule {

    /**
     * Who answers the goggle: JEC's own tree, or the follow-mode tree.
     */
    public enum Walk { JEC_TREE, FOLLOW_MODE }

    private JecRule() {}

    /** The compat option, with JEC installed. */
    public static boolean active(boolean switchOn, boolean jecInstalled) {
        return switchOn && jecInstalled;
    }

    public static Walk goggleWalk(boolean active, boolean jecHasIt) {
        // Follow mode unless the switch is active and JEC has the item.
        return active && jecHasIt ? Walk.JEC_TREE : Walk.FOLLOW_MODE;
    }

    /** Only the chosen supplier is called. */
    public static <T> T pick(boolean jecHasIt, Supplier<T> jec, Supplier<T> rest) {
        // Only the chosen supplier is called, so side effects come from that one alone.
        return jecHasIt ? jec.get() : rest.get();
    }
}
