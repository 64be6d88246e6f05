/*
 * A recipe index that also gives display data for each recipe and looks up which machines, as name
 * sets, a container or catalyst item belongs to.
 */
package net.pelsator.anrro.drill;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface RecipeBook<I, R> extends RecipeIndex<I, R> {
    RecipeView<I> view(R recipe);

    String machineName(R recipe);

    String recipeSubtitle(R recipe);

    List<I> listedInputs(R recipe);

    Set<String> catalystOf(I item);

    Set<String> transferInto(Object container);

    Object fuelIcon(R recipe);

    boolean searchFocused();

    /**
     * Returns a new set joining the names the handler accepts transfers into with those the
     * catalyst belongs to. A null handler, or a null or empty catalyst, adds nothing, so with
     * neither the set is empty.
     */
    default Set<String> machine(Object handler, I catalyst) {
        Set<String> out = new HashSet();
        if (handler != null) {
            out.addAll(this.transferInto(handler));
        }

        if (catalyst != null && !this.isEmpty(catalyst)) {
            out.addAll(this.catalystOf(catalyst));
        }

        return out;
    }
}
