// Stand-in for mezz.jei.api.runtime.IIngredientListOverlay: JEI's ingredient list beside screens, with its search field.
package mezz.jei.api.runtime;

public interface IIngredientListOverlay {
    /** Whether the search field has the keyboard. */
    boolean hasKeyboardFocus();
}
