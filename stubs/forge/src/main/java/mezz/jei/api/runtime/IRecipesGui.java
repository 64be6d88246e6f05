// Stand-in for JEI's mezz.jei.api.runtime.IRecipesGui: opens the recipe screen.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.IFocus;

/**
 * JEI's also declares showTypes.
 */
public interface IRecipesGui {
    /** Opens the recipe screen on the recipes matching the foci. */
    void show(List<IFocus<?>> foci);
}
