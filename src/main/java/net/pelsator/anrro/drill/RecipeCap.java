/*
 * Gathers read results across categories in order, with a cap per category and one overall. NONE,
 * Integer.MAX_VALUE, acts as no cap.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecipeCap {
    static final int SCAN_FACTOR = 8;
    public static final int NONE = Integer.MAX_VALUE;

    private RecipeCap() {
    }

    /**
     * Null results are skipped and don't count toward perCat. Only perCat * SCAN_FACTOR entries
     * are tried per category: perCat 2 tries at most 16. A category with a null entry list is
     * skipped, and reaching total stops the loop even in the middle of a category.
     */
    public static <C, E, R> List<R> collect(List<C> cats, Function<C, List<E>> entries, BiFunction<C, E, R> read, int perCat, int total) {
        List<R> out = new ArrayList();

        for (C c : cats) {
            if (out.size() >= total) {
                break;
            }

            List<E> es = entries.apply(c);
            if (es != null) {
                int kept = 0;
                // The long math keeps perCat equal to NONE from overflowing when multiplied by SCAN_FACTOR.
                int scan = (int) Math.min((long) es.size(), (long) perCat * SCAN_FACTOR);

                for (int i = 0; i < scan && kept < perCat && out.size() < total; ++i) {
                    R r = read.apply(c, es.get(i));
                    if (r != null) {
                        out.add(r);
                        ++kept;
                    }
                }
            }
        }

        return out;
    }
}
