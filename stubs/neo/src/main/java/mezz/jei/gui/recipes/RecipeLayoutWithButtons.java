// Stand-in for mezz.jei.gui.recipes.RecipeLayoutWithButtons: a shown layout with the recipe buttons the plugins' factories made for it.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.buttons.IButtonState;
import mezz.jei.api.gui.buttons.IIconButtonController;
import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

/** Each button takes the next side-button place of the layout. */
public final class RecipeLayoutWithButtons<R> implements IRecipeLayoutWithButtons<R> {
    private static final class State implements IButtonState {
        IDrawable icon;
        boolean visible = true;

        @Override public void setIcon(IDrawable icon) { this.icon = icon; }

        @Override public void setVisible(boolean visible) { this.visible = visible; }
    }

    private record Button(IIconButtonController controller, State state) {}

    private final IRecipeLayoutDrawable<R> layout;
    private final List<Button> buttons = new ArrayList<>();

    public RecipeLayoutWithButtons(IRecipeLayoutDrawable<R> layout, List<IRecipeButtonControllerFactory> factories) {
        this.layout = layout;
        for (IRecipeButtonControllerFactory f : factories) {
            Button b = new Button(f.create(layout), new State());
            b.controller.initState(b.state);
            buttons.add(b);
        }
    }

    @Override public IRecipeLayoutDrawable<R> getRecipeLayout() { return layout; }

    /** The recipe, then each button still visible: its icon and what its controller draws over it. */
    void draw(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        layout.drawRecipe(g, mouseX, mouseY);
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            b.controller.updateState(b.state);
            if (!b.state.visible) continue;
            Rect2i a = layout.getSideButtonArea(i);
            if (b.state.icon != null) b.state.icon.draw(g, a.getX(), a.getY());
            b.controller.drawExtras(g, a, mouseX, mouseY, 0f);
        }
    }

    /** A press on a visible button goes to its controller; whether one used it. */
    boolean press(double mx, double my) {
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            Rect2i a = layout.getSideButtonArea(i);
            if (b.state.visible && mx >= a.getX() && my >= a.getY() && mx < a.getX() + a.getWidth()
                    && my < a.getY() + a.getHeight() && b.controller.onPress(new IJeiUserInput() {}))
                return true;
        }
        return false;
    }
}
