package net.pelsator.anrro.neo.viewer.jei;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.buttons.IButtonState;
import mezz.jei.api.gui.buttons.IIconButtonController;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.inputs.IJeiUserInput;

import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.neo.NeoGoggle;
import net.pelsator.anrro.neo.viewer.Viewers;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

/**
 * An invisible per-recipe JEI button. It is shown only while the setting is on, JEI is the active viewer
 * and {@link NeoGoggle#makes} holds for the recipe; it then draws the goggle mark.
 */
final class JeiRecipeButton implements IIconButtonController {

    /**
     * A 13 by 13 icon that paints nothing, so the button takes up space but shows only what
     * drawExtras draws.
     */
    private static final IDrawable BLANK = new IDrawable() {
        @Override public int getWidth() { return 13; }
        @Override public int getHeight() { return 13; }
        @Override public void draw(GuiGraphicsExtractor g, int x, int y) { }
    };

    private final IRecipeLayoutDrawable<?> layout;
    /**
     * Null until first computed; each button serves one layout, so the result never needs
     * recomputing.
     */
    private Boolean makes; // cached per layout

    JeiRecipeButton(IRecipeLayoutDrawable<?> layout) { this.layout = layout; }

    private boolean shows() {
        // The setting and the active viewer are checked on every call, so changing either hides
        // the button at once; only makes is cached.
        if (!Settings.jeiButton || Viewers.active() != JeiViewer.INSTANCE) return false;
        if (makes == null) makes = NeoGoggle.makes(layout);
        return makes;
    }

    @Override public void initState(IButtonState s) { s.setIcon(BLANK); s.setVisible(shows()); }

    @Override public void updateState(IButtonState s) { s.setVisible(shows()); }

    /** Consumes the click. */
    @Override public boolean onPress(IJeiUserInput in) { return true; }

    /**
     * The goggle mark is drawn at the button area's top-left, with the mouse position passed
     * through.
     */
    @Override public void drawExtras(GuiGraphicsExtractor gg, Rect2i area, int mx, int my, float pt) {
        if (shows()) NeoGoggle.draw(gg, layout, area.getX(), area.getY(), mx, my);
    }
}
