/*
 * Picks the namespace of the first well-formed id among the backing, recipe and category ids,
 * falling back to "minecraft".
 */
package net.pelsator.anrro.drill;

public final class RecipeModRule {

    private RecipeModRule() {
    }

    public static String of(String backingId, String recipeId, String categoryId) {
        if (real(backingId)) return namespace(backingId);
        if (real(recipeId)) return namespace(recipeId);
        return namespace(categoryId);
    }

    /**
     * Well-formed means a colon after at least one character, with the path not starting with "/",
     * so "mod:/x" is skipped.
     */
    private static boolean real(String id) {
        if (id == null) return false;
        int c = id.indexOf(':');
        return c > 0 && !id.startsWith("/", c + 1);
    }

    /**
     * With no colon or a leading colon the result is "minecraft", so a bare category id yields
     * that default.
     */
    private static String namespace(String id) {
        int c = id == null ? -1 : id.indexOf(':');
        return c > 0 ? id.substring(0, c) : "minecraft";
    }
}
