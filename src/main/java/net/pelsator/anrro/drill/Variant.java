package net.pelsator.anrro.drill;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Item variant identity: damageable items ignore their metadata, and the
 * wildcard metadata matches any variant.
 *
 * <p>This file contains no Minecraft API reference.
 */
public final class Variant {

    // Metadata value that matches every variant.
    public static final int WILDCARD = 32767;

    private Variant() {
    }

    public static int meta(boolean damageable, int meta) {
        // Damageable items collapse every damage value to 0, the wildcard included, so their
        // damage values compare equal.
        return damageable ? 0 : meta;
    }

    public static List<Object> key(Object item, boolean damageable, int meta, String subtype) {
        int m = meta(damageable, meta);
        // A wildcard key drops the subtype, so wildcard keys differ only by item.
        return Arrays.asList(item, m, m == WILDCARD ? null : subtype);
    }

    public static boolean same(boolean damageable, int metaA, int metaB,
                               String subA, String subB) {
        int a = meta(damageable, metaA);
        int b = meta(damageable, metaB);
        // Damageable items arrive here as 0, so they never match as wildcards and compare by
        // subtype only.
        if (a == WILDCARD || b == WILDCARD) {
            return true;
        }
        return a == b && Objects.equals(subA, subB);
    }
}
