package net.pelsator.anrro.mixin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.IDrawable;
import mezz.jei.gui.recipes.RecipeLayout;
import mezz.jei.gui.recipes.RecipeTransferButton;

import net.pelsator.anrro.client.JeiExclusionButton;
import net.pelsator.anrro.client.JeiGoggle;
import net.pelsator.anrro.drill.ExcludeButtonRule;
import net.pelsator.anrro.drill.GoggleRule;
import net.pelsator.anrro.drill.Settings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.init.SoundEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into JEI's {@code RecipesGui}: draws the recipe buttons, ingredient tags and the exclusion
 * button, and routes clicks on them to {@link JeiGoggle} and {@link JeiExclusionButton}.
 */
@Mixin(targets = "mezz.jei.gui.recipes.RecipesGui", remap = false)
public abstract class MixinRecipesGui {

    @Shadow private List recipeLayouts;
    @Shadow private GuiScreen parentScreen;

    @Shadow public abstract void close();

    // The recipe panel's on-screen box and header height.
    @Shadow private int guiLeft;
    @Shadow private int guiTop;
    @Shadow private int xSize;
    @Shadow private int ySize;
    @Shadow private int headerHeight;
    @Shadow private String title;   // JEI's recipe-screen title, passed to the exclusion button's tooltip

    // Whether the buttons were already drawn this frame after the tabs, so the RETURN hook
    // doesn't draw them a second time.
    @Unique private boolean anrro$drawn;

    // Where the exclusion button sits, picked by ExcludeButtonRule: clear of every recipe layout
    // (backgrounds + JEI's transfer buttons). null when hidden. One spot for draw + hover + click.
    @Unique
    private int[] anrro$exclusionPos() {
        // When hidden, return early so no layouts are scanned.
        if (!ExcludeButtonRule.visible(Settings.followMode, Settings.recipeBuilder)) return null;
        List<int[]> taken = new ArrayList<>();
        for (Object o : recipeLayouts) {
            // The list is raw, so entries that aren't RecipeLayout are skipped rather than cast.
            if (!(o instanceof RecipeLayout)) continue;
            RecipeLayout rl = (RecipeLayout) o;
            IDrawable bg = rl.getRecipeCategory().getBackground();
            // Each recipe background is padded by 4 on every side. For example, a 100x50
            // background at (10,20) reserves (6,16,108,58).
            int b = 4;
            taken.add(new int[]{rl.getPosX() - b, rl.getPosY() - b, bg.getWidth() + 2 * b, bg.getHeight() + 2 * b});
            RecipeTransferButton rtb = rl.getRecipeTransferButton();   // JEI's recipe transfer button
            // A transfer button reserves its own box only while this flag on it is set.
            if (rtb != null && ((GuiButton) (Object) rtb).field_146125_m)
                taken.add(new int[]{((GuiButton) (Object) rtb).field_146128_h, ((GuiButton) (Object) rtb).field_146129_i,
                        ((GuiButton) (Object) rtb).field_146120_f, ((GuiButton) (Object) rtb).field_146121_g});
        }
        // Placement is inside the panel box and below the header line at guiTop + headerHeight,
        // avoiding every reserved box.
        return ExcludeButtonRule.place(new int[]{guiLeft, guiTop, xSize, ySize}, guiTop + headerHeight, taken, JeiExclusionButton.SIZE);
    }

    // Draw the buttons just after JEI draws its tabs. Optional (require = 0); when this point isn't
    // reached, the RETURN hook below draws them instead.
    @Inject(method = "drawScreen", remap = true, require = 0,
            at = @At(value = "INVOKE", remap = false, shift = At.Shift.AFTER,
                     target = "Lmezz/jei/gui/recipes/RecipeGuiTabs;draw(Lnet/minecraft/client/Minecraft;II)V"))
    private void anrro$drawButtons(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        anrro$drawn = true;
        anrro$buttons(mouseX, mouseY);
    }

    // End of the frame: the buttons if not drawn yet, then the recipe tooltip, the tour frame and
    // the exclusion button's tooltip.
    @Inject(method = "drawScreen", at = @At("RETURN"), remap = true)
    private void anrro$drawGoggle(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // Read and clear the flag on every frame, before the jeiButton check, so a true left from
        // this frame can't stop the next frame's RETURN hook from drawing.
        boolean drawn = anrro$drawn;
        anrro$drawn = false;
        if (!Settings.jeiButton) return;
        JeiGoggle.window(guiLeft + xSize);
        if (!drawn) anrro$buttons(mouseX, mouseY);   // not drawn by the after-tabs hook: draw it here instead
        int[] e = anrro$exclusionPos();              // the exclusion button, or null when hidden
        // The hovered recipe is looked up once and used for both the tooltip and the tour frame.
        int r = JeiGoggle.recipeButtonAt(recipeLayouts, mouseX, mouseY);   // which recipe (negative if none), reused below
        if (r >= 0) JeiGoggle.drawRecipeTooltip(Minecraft.func_71410_x(), recipeLayouts, r, mouseX, mouseY);
        JeiGoggle.tourFrame(recipeLayouts, new int[]{guiLeft, guiTop, xSize, ySize}, r >= 0);
        if (e != null && JeiExclusionButton.inBounds(e[0], e[1], mouseX, mouseY))
            JeiExclusionButton.drawTooltip(Minecraft.func_71410_x(), recipeLayouts, title, mouseX, mouseY);
    }

    // The recipe buttons, the ingredient tags and the exclusion button.
    @Unique
    private void anrro$buttons(int mouseX, int mouseY) {
        if (!Settings.jeiButton) return;
        JeiGoggle.window(guiLeft + xSize);
        JeiGoggle.drawRecipeButtons(Minecraft.func_71410_x(), recipeLayouts, mouseX, mouseY);
        JeiGoggle.drawTags(Minecraft.func_71410_x(), recipeLayouts);
        int[] e = anrro$exclusionPos();                                     // the exclusion button (ExcludeButtonRule)
        if (e != null) JeiExclusionButton.draw(Minecraft.func_71410_x(), recipeLayouts, e[0], e[1],
                JeiExclusionButton.inBounds(e[0], e[1], mouseX, mouseY));   // hovered state
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, remap = true)
    private void anrro$clickGoggle(int mouseX, int mouseY, int mouseButton, CallbackInfo ci)
            throws IOException {
        // the list comes first, ahead of JEI's own handling
        if (JeiGoggle.clickList((GuiScreen) (Object) this, mouseX, mouseY, mouseButton)) { ci.cancel(); return; }
        if (!Settings.jeiButton) return;
        // Set the window edge before any hit test, since clicks can arrive without a frame drawn
        // at the current size.
        JeiGoggle.window(guiLeft + xSize);
        // Only left and right clicks are handled here; any other button goes on to JEI untouched.
        if (mouseButton != 0 && mouseButton != 1) return;
        // left click on the exclusion button toggles it
        int[] e = anrro$exclusionPos();
        // A right click on the exclusion button is not taken here and falls through to the
        // recipe-button and tag checks.
        if (mouseButton == 0 && e != null && JeiExclusionButton.inBounds(e[0], e[1], mouseX, mouseY)) {
            // The sound plays only when toggle reports true, but the click is cancelled either
            // way.
            if (JeiExclusionButton.toggle(recipeLayouts))
                Minecraft.func_71410_x().func_147118_V().func_147682_a(PositionedSoundRecord.func_184371_a(SoundEvents.field_187909_gi, 1.0F));
            ci.cancel();
            return;
        }
        int own = JeiGoggle.recipeButtonAt(recipeLayouts, mouseX, mouseY);   // which recipe's button, if any
        if (own >= 0) {
            anrro$acted(JeiGoggle.recipeButton(recipeLayouts, own, mouseButton,
                GuiScreen.func_146272_n(), GuiScreen.func_146271_m()));
            ci.cancel();
            return;
        }
        // an ingredient tag? swallow the click so JEI doesn't also act on it
        if (JeiGoggle.clickTag(Minecraft.func_71410_x(), recipeLayouts, mouseX, mouseY, mouseButton)) {
            Minecraft.func_71410_x().func_147118_V().func_147682_a(PositionedSoundRecord.func_184371_a(SoundEvents.field_187909_gi, 1.0F));
            ci.cancel();
        }
    }

    // Aftermath of a recipe button click: click sound, and when GoggleRule says to close to the world,
    // close the recipe screen and go back to the world.
    @Unique
    private void anrro$acted(JeiGoggle.Click r) {
        // Any result other than NONE plays the sound, and the close-to-world check still runs for
        // NONE.
        if (r != JeiGoggle.Click.NONE) Minecraft.func_71410_x().func_147118_V().func_147682_a(
                PositionedSoundRecord.func_184371_a(SoundEvents.field_187909_gi, 1.0F));
        if (GoggleRule.closeTo(r == JeiGoggle.Click.SET_OVERLAY, r == JeiGoggle.Click.QUEUED) == GoggleRule.Close.WORLD) {
            // The order matters here: clear the parent, then close, then go to the world.
            parentScreen = null;   // null the parent so close() doesn't return to it
            close();
            JeiGoggle.toWorld();
        }
    }
}
