package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.List;

public final class BrewRule {

    public static final String BREWING = "minecraft.brewing";

    private BrewRule() {}

    /** The graph indices worth walking for {@code keys}. Brewing dedupes by key, keeping the first
     *  index of each; every other category keeps every index. */
    public static <K> List<Integer> used(String category, List<K> keys) {
        List<Integer> out = new ArrayList<>();
        List<K> seen = new ArrayList<>();
        boolean brewing = BREWING.equals(category);
        for (int i = 0; i < keys.size(); i++) {
            // Keys match by equals and the first index wins. Brewing keys [a, b, a] give [0, 1],
            // while any other category gives [0, 1, 2].
            if (!brewing || !seen.contains(keys.get(i))) {
                seen.add(keys.get(i));
                out.add(i);
            }
        }
        return out;
    }
}
