/*
 * Builds one input's signature fragment; item "stick", meta 0, no variant and count 4 give
 * ";stick@0x4", and a non-empty variant adds "#variant" before the "x".
 */
package net.pelsator.anrro.drill;

public final class RecipeSig {

    private RecipeSig() {
    }

    public static String input(String item, int meta, String variant, int count) {
        return ";" + item + "@" + meta + (variant == null || variant.isEmpty() ? "" : "#" + variant) + "x" + count;
    }
}
