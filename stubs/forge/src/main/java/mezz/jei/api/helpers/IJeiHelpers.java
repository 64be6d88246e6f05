// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers: JEI's helpers.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IStackHelper getStackHelper();

    IFocusFactory getFocusFactory();
}
