// Stand-in for mezz.jei.api.registration.IAdvancedRegistration: a plugin adds recipe buttons.
package mezz.jei.api.registration;

import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;

public interface IAdvancedRegistration {
    void addRecipeButtonFactory(IRecipeButtonControllerFactory factory);
}
