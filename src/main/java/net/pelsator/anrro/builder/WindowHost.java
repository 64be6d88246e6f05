package net.pelsator.anrro.builder;

import java.util.Map;

import net.pelsator.anrro.drill.RecipeView;

/**
 * What the builder window reads from its host to paint itself.
 */
public interface WindowHost<I, R>
{
    /** The lit help row, -1 by default. */
    default int helpLit()
    {
        // -1 means no help row is lit.
        return -1;
    }

    /**
     * This is the active tree. The first besideBefore() entries of beside() come before it, and
     * the rest after.
     */
    BuildTree<I, R> tree();

    /** Further trees drawn beside the active one. */
    java.util.List<BuildTree<I, R>> beside();

    /** How many {@code beside()} trees come before the active one. */
    int besideBefore();

    boolean help();

    BuildTree<I, R> markTree();

    int remaining();

    int listed();

    Map<Object, Integer> numbers();

    int zoom();

    boolean loading();

    /** The loading line; null when not loading. */
    String loadingLine();

    int screenW();

    int screenH();

    net.pelsator.anrro.guided.Dock dock();

    float dockProgress();

    String name(I item);

    int itemNumber(BuildTree<I, R> tree);

    String modName(String mod);

    Logo modLogo(String name);

    I modItem(String name);

    String subtitle(I item);

    String recipeSubtitle(R recipe);

    RecipeView<I> view(R recipe);

    boolean isEmpty(I item);

    /** The keycap label for an action. */
    String capLabel(BuilderKeys.Action action);

    boolean defaultKey(BuilderKeys.Action action);

    /** A mod logo: an opaque texture handle and its size. */
    final class Logo
    {
        /**
         * Object lets the interface name no renderer type. w and h are the logo's size as given.
         */
        public final Object texture;
        public final int w;
        public final int h;

        public Logo(Object texture, int w, int h)
        {
            this.texture = texture;
            this.w = w;
            this.h = h;
        }
    }
}
