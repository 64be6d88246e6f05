// Stand-in for mezz.jei.gui.elements.IconButton: a small button of JEI's screens.
package mezz.jei.gui.elements;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class IconButton extends Button {
    public IconButton(int x, int y, int width, int height, Component icon, OnPress onPress) {
        super(x, y, width, height, icon, onPress);
    }
}
