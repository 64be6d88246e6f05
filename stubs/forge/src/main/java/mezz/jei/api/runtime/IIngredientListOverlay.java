// Stand-in for JEI's mezz.jei.api.runtime.IIngredientListOverlay: the ingredient list beside screens and its search box.
package mezz.jei.api.runtime;

public interface IIngredientListOverlay {
    /** Whether its search box takes the keys. */
    boolean hasKeyboardFocus();
}
