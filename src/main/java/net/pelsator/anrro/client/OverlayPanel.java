package net.pelsator.anrro.client;

import java.util.List;

import net.pelsator.anrro.builder.BuilderHud;
import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.drill.OverlayView;
import net.pelsator.anrro.drill.PanelDraw;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guided.CardDraw;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.item.ItemStack;

public final class OverlayPanel {

    private OverlayPanel() {}

    // Sizes the panel box to the scaled screen.
    static void setFullScreenBox(Minecraft mc) {
        ScaledResolution sr = new ScaledResolution(mc);
        // The last argument tells the panel whether the open screen is a container.
        PanelDraw.box(sr.func_78326_a(), sr.func_78328_b(), mc.field_71462_r instanceof GuiContainer);
    }

    static void drawOverlay(Minecraft mc) {
        // The guided view takes precedence and draws instead of the panel; an active builder
        // suppresses the panel entirely.
        if (BuilderHud.guidedShown()) { GuidedHud.draw(mc); return; }
        if (BuilderHud.active()) return;
        if (!BuilderKeys.jkEnabled(Settings.recipeBuilder)) return;
        OverlayView<ItemStack> s = OverlayControl.shown;
        // Nothing is drawn without a shown view and data, or while hidden or dismissed.
        if (s == null || !OverlayState.hasData() || OverlayState.isHidden()) return;
        // Reset colour, lighting, blend and alpha state before drawing the panel.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179140_f();
        GlStateManager.func_179147_l();
        GlStateManager.func_179141_d();
        PanelDraw.draw(Gfx112.INSTANCE, OverlayControl.HOST, s, Settings.scale);
    }

    // Loading placeholder for an item whose recipe is not ready yet.
    static void drawLoading(Minecraft mc, ItemStack item, double scale) {
        // An empty stack is passed on as null.
        PanelDraw.drawLoading(Gfx112.INSTANCE, item != null && !item.func_190926_b() ? item : null, scale);
    }

    // Loading card with hint lines.
    static void drawLoading(Minecraft mc, ItemStack item, double scale, List<String> hint) {
        CardDraw.drawLoading(Gfx112.INSTANCE, item != null && !item.func_190926_b() ? item : null, scale, hint);
    }

    // Places the panel and returns its top-left corner.
    static int[] place(Minecraft mc, int panelW, int panelH, double scale) {
        PanelDraw.place(panelW, panelH, scale);
        return new int[] {PanelDraw.px(), PanelDraw.py()};
    }

    // Size of the last drawn panel, or null if nothing has been drawn yet.
    public static int[] lastPanel() {
        // A last width of 0 is taken to mean no panel has been drawn yet.
        return PanelDraw.lastW() > 0 ? new int[] {PanelDraw.lastW(), PanelDraw.lastH()} : null;
    }

    public static double lastScale() {
        // Falls back to the configured scale until a positive scale has been recorded.
        return PanelDraw.lastScale() > 0 ? PanelDraw.lastScale() : Settings.scale;
    }
}
