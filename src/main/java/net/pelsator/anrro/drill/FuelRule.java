/*
 * Finds a fuel category that shares a catalyst with a given non-fuel category; a uid counts as
 * fuel when it contains "fuel" in any letter case. Returns null for a null or fuel category, for
 * one with no catalysts, or when no fuel category shares a catalyst.
 */
package net.pelsator.anrro.drill;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public final class FuelRule {

    private FuelRule() {}

    public static String fuel(String category, Map<String, ? extends Collection<?>> catalysts) {
        if (category == null || isFuel(category)) {
            return null;
        }
        Collection<?> mine = catalysts.get(category);
        if (mine == null || mine.isEmpty()) {
            return null;
        }
        // When several fuel categories share a catalyst, the map's iteration order decides which
        // uid is returned.
        for (Map.Entry<String, ? extends Collection<?>> e : catalysts.entrySet()) {
            if (!isFuel(e.getKey())) {
                continue;
            }
            for (Object c : e.getValue()) {
                if (mine.contains(c)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    static boolean isFuel(String uid) {
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        return uid.toLowerCase(Locale.ROOT).contains("fuel");
    }
}
