// Stand-in for mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory: makes one button for each recipe layout.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.IRecipeLayoutDrawable;

public interface IRecipeButtonControllerFactory {
    IIconButtonController create(IRecipeLayoutDrawable<?> layout);
}
