// Stand-in for JEI's mezz.jei.api.gui.buttons.IButtonState: a recipe button's icon and visibility.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IButtonState {
    void setIcon(IDrawable icon);

    void setVisible(boolean visible);
}
