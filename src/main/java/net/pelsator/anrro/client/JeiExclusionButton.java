/*
 * Draws and handles a small button that excludes a recipe category from ALL mode or includes it
 * again. The category is named by the uid that JeiGoggle derives from the shown layouts. Drawing,
 * the tooltip and toggling each look that uid up afresh and do nothing when it is null. The
 * texture and the tooltip text follow Settings.isExcluded, and a toggle writes through AnrConfig
 * before the retarget, tutorial and log steps run.
 */
package net.pelsator.anrro.client;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.AnrConfig;
import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.drill.ExcludeButtonRule;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guide.Guide;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.client.config.GuiUtils;

public final class JeiExclusionButton {
    private JeiExclusionButton() {}

    public static final int SIZE = 13;
    private static final ResourceLocation ADD = new ResourceLocation("anrro", "textures/gui/goggle-green.png");
    private static final ResourceLocation REMOVE = new ResourceLocation("anrro", "textures/gui/goggle-red.png");

    /** Whether the mouse is over the button drawn at x, y. */
    public static boolean inBounds(int x, int y, int mx, int my) {
        return JeiGoggle.inBounds(x, y, mx, my);
    }

    public static void draw(Minecraft mc, List<?> layouts, int x, int y, boolean hover) {
        String uid = JeiGoggle.categoryUid(layouts);
        if (uid == null) return;
        // The red texture means the category is already excluded, so a click includes it again;
        // the green one means a click excludes it.
        JeiGoggle.draw(mc, Settings.isExcluded(uid) ? REMOVE : ADD, x, y, hover);
    }

    public static void drawTooltip(Minecraft mc, List<?> layouts, String title, int mouseX, int mouseY) {
        String uid = JeiGoggle.categoryUid(layouts);
        if (uid == null) return;
        boolean excluded = Settings.isExcluded(uid);
        List<String> lines = new ArrayList<>();
        lines.add(TextFormatting.WHITE.toString() + TextFormatting.BOLD + ExcludeButtonRule.title(excluded, title));
        lines.add(TextFormatting.GRAY + (excluded ? "Excluded from ALL mode. Click to include again"
                : "Click to exclude from ALL mode"));
        ScaledResolution sr = new ScaledResolution(mc);
        // Screen bounds come from the scaled resolution so the tooltip is placed within the
        // GUI-scaled screen, and -1 sets no maximum line width.
        GuiUtils.drawHoveringText(lines, mouseX, mouseY, sr.func_78326_a(), sr.func_78328_b(), -1, mc.field_71466_p);
    }

    /** @return false when the layouts have no category uid */
    public static boolean toggle(List<?> layouts) {
        String uid = JeiGoggle.categoryUid(layouts);
        if (uid == null) return false;
        // now is the state after the flip: true means the category is now excluded, which is how
        // the log line below reads it.
        boolean now = AnrConfig.toggleExcluded(uid);
        JeiGoggle.retarget();
        Tutorial.on(Guide.Event.EXCLUDE_TOGGLED);
        if (AnrRo.logger != null) {
            AnrRo.logger.info("[anrro] mechanism {} {} ALL mode", uid, now ? "excluded from" : "included in");
        }
        return true;
    }
}
