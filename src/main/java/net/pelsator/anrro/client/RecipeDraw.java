package net.pelsator.anrro.client;

import java.util.List;

import net.pelsator.anrro.AnrRo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Draw a JEI recipe for a {@link JeiShapes.View}: run JEI's own 1.12
 * recipe-layout render via a stand-in screen. Also the small shared drawing
 * helpers (check mark, marks, item stack) and inventory counting.
 */
public final class RecipeDraw {
    /** The check-mark palette. */
    static final int MARK_GREEN = 0xFF4CE04C;
    static final int MARK_OUTLINE = 0xFF0A2A0A;
    /** Check-mark pixels. */
    static final int[][] CHECK_PX = Marks.CHECK;
    /** Arrow-mark pixels. */
    static final int[][] ARROW_PX = Marks.ARROW;

    private RecipeDraw() {
    }

    /** Stand-in current screen while JEI draws, reused between frames. */
    private static GuiScreen dummy;

    /**
     * Draw the view's recipe at {@code x,y}, with a reusable dummy as the
     * current screen. Returns false when JEI's render throws.
     */
    public static boolean drawLayout(Minecraft mc, JeiShapes.View v, int x, int y) {
        // Resets the colour first so a tint left by earlier drawing does not leak into the recipe.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        v.layout.setPosition(x, y);
        // JEI's layout render reads the current screen, so a sized dummy is swapped in. The
        // finally block puts the real screen back even when the render throws.
        GuiScreen prev = mc.field_71462_r;
        try {
            mc.field_71462_r = dummyScreen(mc);
            // Mouse at -1000,-1000 lies off screen, so no slot is drawn as hovered.
            v.layout.drawRecipe(mc, -1000, -1000);
            return true;
        } catch (Throwable t) {
            if (AnrRo.logger != null) {
                AnrRo.logger.warn("[anrro] JEI draw failed", t);
            }
            return false;
        } finally {
            mc.field_71462_r = prev;
            // Turns item lighting back off and resets the colour so later overlay drawing is
            // unaffected.
            RenderHelper.func_74518_a();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Created once, then refreshed on every call so its size follows window resizes.
     */
    static GuiScreen dummyScreen(Minecraft mc) {
        if (dummy == null) {
            dummy = new DummyScreen();
        }
        ((DummyScreen) dummy).refresh(mc);
        return dummy;
    }

    /** A blank GuiScreen sized to the scaled window. */
    private static final class DummyScreen extends GuiScreen {
        void refresh(Minecraft minecraft) {
            field_146297_k = minecraft;
            field_146289_q = minecraft.field_71466_p;
            field_146296_j = minecraft.func_175599_af();
            ScaledResolution sr = new ScaledResolution(minecraft);
            field_146294_l = sr.func_78326_a();
            field_146295_m = sr.func_78328_b();
        }
    }

    /** Check mark, top-left at {@code x,y}. */
    static void drawCheck(int x, int y) {
        Marks.check(Gfx112.INSTANCE, x, y);
    }

    /** Draw a mark in the check-mark palette with its top-left at {@code bx,by}. */
    static void drawMark(int[][] pts, int bx, int by) {
        Marks.draw(Gfx112.INSTANCE, pts, bx, by, MARK_GREEN, MARK_OUTLINE);
    }

    /** Draw a mark in a given colour and outline. */
    public static void drawMark(int[][] pts, int bx, int by, int colour, int outline) {
        Marks.draw(Gfx112.INSTANCE, pts, bx, by, colour, outline);
    }

    /** How many of a wanted-stack set the player is carrying, summed. */
    static long inventoryCount(Minecraft mc, List<ItemStack> alts) {
        EntityPlayer p = mc.field_71439_g;
        if (p == null || alts.isEmpty()) {
            return 0;
        }
        long have = 0;
        for (ItemStack s : p.field_71071_by.field_70462_a) {
            if (matchesAny(alts, s)) {
                // A stack matching several alternates is still counted once, because matchesAny
                // stops at the first match.
                have += s.func_190916_E();
            }
        }
        for (ItemStack s : p.field_71071_by.field_184439_c) {
            if (matchesAny(alts, s)) {
                have += s.func_190916_E();
            }
        }
        return have;
    }

    static boolean matchesAny(List<ItemStack> alts, ItemStack s) {
        // Empty stacks never match.
        if (s.func_190926_b()) {
            return false;
        }
        for (ItemStack want : alts) {
            if (ItemStacks.INSTANCE.matchesWanted(want, s)) {
                return true;
            }
        }
        return false;
    }

    static void renderStack(Minecraft mc, ItemStack stack, int x, int y, String count) {
        Gfx112.INSTANCE.item(stack, x, y, count);
    }
}
