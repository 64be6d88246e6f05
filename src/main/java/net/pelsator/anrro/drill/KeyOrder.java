package net.pelsator.anrro.drill;

import java.util.Arrays;
import java.util.List;

/**
 * The order our bindings are listed in.
 */
public final class KeyOrder {

    /**
     * Our binding ids, in display order.
     */
    public static final List<String> IDS = Arrays.asList(
        "key.anrro.builder.confirm2",
        "key.anrro.builder.back2",
        "key.anrro.builder.prev",
        "key.anrro.builder.next",
        "key.anrro.builder.scrollin",
        "key.anrro.builder.scrollout",
        "key.anrro.builder.confirm",
        "key.anrro.builder.back",
        "key.anrro.cycle",
        "key.anrro.shape",
        "key.anrro.builder",
        "key.anrro.builder.view",
        "key.anrro.builder.help"
    );

    private KeyOrder() {}

    /** Compares two ids by their place in {@link #IDS}. */
    public static int compare(String idA, String idB) {
        // Two ids that are not listed compare as equal.
        return Integer.compare(rank(idA), rank(idB));
    }

    /**
     * An id's place in {@link #IDS}; ids not in it all rank after ours.
     */
    private static int rank(String id) {
        int i = IDS.indexOf(id);
        // An unknown or null id ranks 13, one past the last listed rank of 12.
        return i < 0 ? IDS.size() : i;
    }
}
