package net.pelsator.anrro.drill;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Rules for recipes whose input is their own output, such as repairs and
 * upgrades.
 */
public final class ModifierRule {

    /** The metadata value that matches any metadata. */
    public static final int WILDCARD = 32767;

    private ModifierRule() {}

    /**
     * The index of the first accepted input that is not the output, or
     * {@code -1} when every one is.
     *
     * @param isOutput whether an input is the output
     */
    public static <I> int shown(List<I> accepts, Predicate<I> isOutput) {
        // An empty list also gives -1.
        for (int i = 0; i < accepts.size(); i++) {
            if (!isOutput.test(accepts.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * As {@link #inputIsOutput(boolean, boolean, int, int, String, String)}
     * without subtypes.
     */
    public static boolean inputIsOutput(boolean sameItem, boolean damageable,
                                        int inputMeta, int outputMeta) {
        // Both subtypes null are equal, so only the metadata decides.
        return inputIsOutput(sameItem, damageable, inputMeta, outputMeta, null, null);
    }

    /**
     * Whether an input is the output itself: the same item, and either
     * damageable, or with a wildcard metadata, or with equal metadata and
     * subtype.
     */
    public static boolean inputIsOutput(boolean sameItem, boolean damageable,
                                        int inputMeta, int outputMeta,
                                        String inputSub, String outputSub) {
        if (!sameItem) {
            return false;
        }
        // A damageable item is the output whatever its metadata and subtype.
        if (damageable) {
            return true;
        }
        // Only with both sides specific do metadata and subtype matter: 2 against 3 is false,
        // while 32767 against 3 is true.
        if (inputMeta != WILDCARD && outputMeta != WILDCARD) {
            // Objects.equals, so two null subtypes match.
            return inputMeta == outputMeta
                    && Objects.equals(inputSub, outputSub);
        }
        return true;
    }
}
