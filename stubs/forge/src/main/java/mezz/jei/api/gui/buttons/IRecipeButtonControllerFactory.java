// Stand-in for JEI's recipe button factory (mezz.jei.api.gui.buttons): makes the button of one recipe layout.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.IRecipeLayoutDrawable;

@FunctionalInterface
public interface IRecipeButtonControllerFactory {
    IIconButtonController create(IRecipeLayoutDrawable<?> layout);
}
