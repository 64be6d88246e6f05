/*
 * Draws a 160 by 32 toast: a frame slice from the shared toast texture, a 32px icon at the left,
 * then a title and two summary lines to the right of the icon, each shrunk to fit. The toast
 * manager calls the draw method each frame with the elapsed time and stops showing the toast once
 * it returns HIDE.
 */
package net.pelsator.anrro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.toasts.GuiToast;
import net.minecraft.client.gui.toasts.IToast;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

/**
 * A corner toast with one fixed look — the standard toast frame, the goggle icon,
 * a bright title and a muted two-line summary. It stays for {@link #DURATION_MS}.
 */
public final class AnrToast implements IToast {

    private static final ResourceLocation FRAME = new ResourceLocation("textures/gui/toasts.png");

    private static final ResourceLocation ICON = new ResourceLocation("anrro", "textures/gui/goggle-frame.png");
    private static final int ICON_W = 32;
    private static final int ICON_H = 32;

    /** Stay time. */
    private static final long DURATION_MS = 6500L;

    private static final int TITLE_COLOR = 0xFF6A1B9A;
    private static final int SUB_COLOR = 0xFF202020;

    private final String title;
    private final String line1;
    private final String line2;
    /** Identity the toast manager compares toasts by. */
    private final Object token;

    public AnrToast(String title, String line1, String line2, Object token) {
        this.title = title;
        this.line1 = line1;
        this.line2 = line2;
        this.token = token;
    }

    @Override
    public Object func_193652_b() {
        return token;
    }

    @Override
    public IToast.Visibility func_193653_a(GuiToast toastGui, long delta) {
        Minecraft mc = toastGui.func_192989_b();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        mc.func_110434_K().func_110577_a(FRAME);
        // Copies the 160 by 32 region starting at texture row 96 as the background.
        toastGui.func_73729_b(0, 0, 0, 96, 160, 32);

        GlStateManager.func_179147_l();
        mc.func_110434_K().func_110577_a(ICON);
        Gui.func_146110_a(3, 0, 0.0F, 0.0F, ICON_W, ICON_H, ICON_W, ICON_H);

        // Text starts at 32 + 7 = 39 px, leaving 160 - 39 - 4 = 117 px of width for each line.
        int textX = ICON_W + 7;
        int maxW = 160 - textX - 4;
        line(mc, title, textX, 3, maxW, TITLE_COLOR);
        line(mc, line1, textX, 13, maxW, SUB_COLOR);
        line(mc, line2, textX, 22, maxW, SUB_COLOR);

        // A delta of 6500 ms or more hides the toast, while 6499 still shows it.
        return delta >= DURATION_MS ? IToast.Visibility.HIDE : IToast.Visibility.SHOW;
    }

    /** Draws a line centered on its 8px band, shrunk to fit via {@link TitleFit}. */
    private static void line(Minecraft mc, String s, int x, int top, int maxW, int color) {
        // A null or empty line draws nothing, so a toast may show fewer than three lines.
        if (s == null || s.isEmpty()) return;
        TitleFit f = TitleFit.fit(s, maxW, 1f, mc.field_71466_p::func_78256_a);
        GlStateManager.func_179094_E();
        // The offset keeps a shrunk line centered in its 8px band: a scale of 0.75 gives (8 - 6) /
        // 2 = 1 px down.
        GlStateManager.func_179109_b(x, top + (8f - 8f * f.scale) / 2f, 0f);
        GlStateManager.func_179152_a(f.scale, f.scale, 1f);
        mc.field_71466_p.func_78276_b(f.text, 0, 0, color);
        // Popping restores the matrix, so the next line's translate starts again from the toast
        // origin.
        GlStateManager.func_179121_F();
    }
}
