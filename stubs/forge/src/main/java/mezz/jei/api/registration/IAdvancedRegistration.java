// Stand-in for JEI's mezz.jei.api.registration.IAdvancedRegistration: late registrations of a plugin.
package mezz.jei.api.registration;

import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;

public interface IAdvancedRegistration {
    /** Adds a factory making one button beside each recipe layout. */
    void addRecipeButtonFactory(IRecipeButtonControllerFactory factory);
}
