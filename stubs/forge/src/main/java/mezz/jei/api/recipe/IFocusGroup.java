// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup: the foci of one lookup.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    List<IFocus<?>> getAllFocuses();
}
