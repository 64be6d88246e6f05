/*
 * Drives the recipe overlay from Forge client events: each client tick it reacts to screens
 * opening and closing, turns the grid and shape key presses into OverlayControl actions, and
 * refreshes OverlayControl. Drawing follows one of three paths. On the plain HUD it draws when no
 * screen is open. Over most screens it draws before the screen. Over BRIGHT screens it draws right
 * after their background. A shared per-frame flag and the last seen BRIGHT screen keep each frame
 * from drawing twice. A separate post-draw pass draws the guide list on top, and inventory clicks
 * are offered to that list first.
 */
package net.pelsator.anrro.client;

import java.io.File;

import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.builder.BuilderHud;
import net.pelsator.anrro.drill.KeyRepeat;
import net.pelsator.anrro.drill.PanelDraw;
import net.pelsator.anrro.drill.ScreenPeek;
import net.pelsator.anrro.drill.ScreenRule;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class OverlayHud {
    /**
     * Loads the saved overlay state and records whether thaumcraft is loaded before the handler is
     * registered, so the first events already see both.
     */
    public static void init(File configFile) {
        Tutorial.key("J", () -> "J");
        Tutorial.key("K", () -> "K");
        OverlayState.init(configFile);
        OverlayControl.tcLoaded = Loader.isModLoaded("thaumcraft");
        MinecraftForge.EVENT_BUS.register(new OverlayHud());
        if (AnrRo.logger != null) AnrRo.logger.info("[anrro] OverlayHud registered (thaumcraft={})", OverlayControl.tcLoaded);
    }

    // Reveals the overlay when a screen opens and restores the previous view when it closes.
    private static final ScreenPeek<OverlayState.View> peek = new ScreenPeek<>();
    /**
     * Last seen open/closed state; peekScreens only acts when this flips.
     */
    private static boolean screenWasOpen;
    /**
     * Target item when the overlay was revealed for a screen; on close the old view is restored
     * only if the target is still this item.
     */
    private static ItemStack peekTarget = ItemStack.field_190927_a;

    /**
     * Edge-triggered: it runs once per screen open or close, not every tick. The flag is updated
     * before the player check, so a transition that happens with no player is consumed and never
     * replayed.
     */
    private static void peekScreens(Minecraft mc) {
        GuiScreen gui = mc.field_71462_r;
        boolean open = gui != null;
        if (open == screenWasOpen) return;
        screenWasOpen = open;
        if (mc.field_71439_g == null) return;
        if (open) {
            // The player's own inventory and the creative screen are reported to ScreenPeek
            // separately from other screens.
            boolean own = gui instanceof GuiInventory || gui instanceof GuiContainerCreative;
            OverlayState.View v = peek.opened(ScreenLook.overlay(gui), own,
                    BuilderHud.guiding(), OverlayState.hasData(), OverlayState.getView(),
                    OverlayState.isHidden(), OverlayState.View.SHAPE, OverlayState.View.GRID);
            // A null view means ScreenPeek chose not to reveal anything, so neither the target nor
            // the state changes.
            if (v != null) { peekTarget = OverlayState.targetItem().func_77946_l(); OverlayState.reveal(v); }
        } else {
            ScreenPeek.Restore<OverlayState.View> r = peek.closed();
            // If the target changed while the screen was open, the user's new choice is kept and
            // nothing is restored.
            if (r == null || !OverlayState.isTarget(peekTarget)) return;
            OverlayState.showView(r.view);
            // The view is set back first and the overlay is then dismissed again, so it is hidden
            // as it was before the screen opened.
            if (r.hidden) OverlayState.dismiss();
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        tick();
    }

    /**
     * Order matters: screen peeking runs before key handling, and a failure there is logged and
     * swallowed so keys and refresh still run this tick.
     */
    private void tick() {
        Tutorial.tick();
        JeiGoggle.guard();
        try {
            peekScreens(Minecraft.func_71410_x());
        } catch (Throwable t) {
            if (AnrRo.logger != null) AnrRo.logger.warn("[anrro] screen peek failed", t);
        }
        boolean any = isDown(keyGrid) || isDown(keyShape);
        // Typing.keysAllowed is only consulted when one of the keys is actually down.
        boolean allow = any && Typing.keysAllowed(Minecraft.func_71410_x().field_71462_r);
        boolean shift = isShiftDown();
        // When keys are not allowed the repeater is fed false, so it sees a release instead of a
        // held key.
        boolean gridDown = allow && isDown(keyGrid);
        long now = Minecraft.func_71386_F();
        if (gridRepeat.update(gridDown, now)) OverlayControl.onPress(OverlayState.View.GRID, shift);
        boolean shapeDown = allow && isDown(keyShape);
        if (shapeRepeat.update(shapeDown, now)) OverlayControl.onPress(OverlayState.View.SHAPE, shift);
        OverlayControl.refresh(Minecraft.func_71410_x());
    }

    /**
     * One repeater per key, so the two keys repeat independently when both are held.
     */
    private static final KeyRepeat gridRepeat = new KeyRepeat();
    private static final KeyRepeat shapeRepeat = new KeyRepeat();

    // A bound key counts as down only while its binding is live.
    private static boolean isDown(KeyBinding k) {
        // A missing binding yields code 0, which counts as not down. Negative codes are mouse
        // buttons offset by 100: -100 reads button 0 and -99 reads button 1.
        int c = k != null ? k.func_151463_i() : 0;
        return c != 0 && (c < 0 ? Mouse.isButtonDown(c + 100) : Keyboard.isKeyDown(c)) && (!(k instanceof AnrKeyBinding) || ((AnrKeyBinding) k).isLive());
    }

    private static boolean isShiftDown() {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }

    /**
     * These are not assigned in this class; while one is null, isDown reports that key as up.
     */
    static KeyBinding keyGrid;
    static KeyBinding keyShape;

    @SubscribeEvent
    public void onJoinWorld(EntityJoinWorldEvent e) {
        // Rebuilds the JEI-mode drill each time the local player entity joins a client-side world;
        // outside JEI mode recalculate does nothing.
        if (e.getWorld().field_72995_K && e.getEntity() == Minecraft.func_71410_x().field_71439_g) {
            OverlayState.recalculate();
        }
    }

    /**
     * Set on the first render event so the log line is written only once.
     */
    private static boolean heartbeat = false;

    // Draws the overlay on the HUD while no screen is open.
    @SubscribeEvent
    public void onRender(RenderGameOverlayEvent.Post e) {
        // Only the ALL element pass draws, so the overlay is drawn once per frame rather than once
        // per HUD element.
        if (e.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        if (!heartbeat) {
            heartbeat = true;
            if (AnrRo.logger != null) AnrRo.logger.info("[anrro] render event firing");
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r == null) {
            OverlayPanel.setFullScreenBox(mc);
            OverlayPanel.drawOverlay(mc);
        }
    }

    // Draws the overlay over open screens. A BRIGHT screen whose background pass has already
    // been seen is drawn from onBackground instead.
    @SubscribeEvent
    public void onDrawScreen(GuiScreenEvent.DrawScreenEvent.Pre e) {
        Minecraft mc = Minecraft.func_71410_x();
        // Reset at the start of every frame so onBackground may draw once in this frame.
        drawnBright = false;
        if (mc.field_71441_e == null) return;
        ScreenRule.Look look = ScreenLook.overlay(e.getGui());
        if (look == ScreenRule.Look.NONE) return;
        // Sequence for a BRIGHT screen: in its first frame it is not yet seen, so it draws here
        // and onBackground only records it. In later frames it returns here and onBackground draws
        // after the background.
        if (look == ScreenRule.Look.BRIGHT && e.getGui() == gradientSeen) return;
        drawOnScreen(mc);
    }

    /**
     * Most recent BRIGHT screen whose background event has fired.
     */
    private static GuiScreen gradientSeen;
    private static boolean drawnBright;

    // For BRIGHT screens: the first background pass only marks the screen as seen, later
    // passes draw the overlay right after the background.
    @SubscribeEvent
    public void onBackground(GuiScreenEvent.BackgroundDrawnEvent e) {
        Minecraft mc = Minecraft.func_71410_x();
        // The drawnBright guard keeps a second background event in the same frame from drawing
        // again.
        if (mc.field_71441_e == null || drawnBright) return;
        if (ScreenLook.overlay(e.getGui()) != ScreenRule.Look.BRIGHT) return;
        boolean first = e.getGui() != gradientSeen;
        gradientSeen = e.getGui();
        drawnBright = true;
        // Skipped the first time, because onDrawScreen already drew this frame.
        if (!first) drawOnScreen(mc);
    }

    @SubscribeEvent
    public void onInventoryMouse(GuiScreenEvent.MouseInputEvent.Pre e) {
        // Only button presses on the player inventory are checked; releases and other screens pass
        // through.
        if (!(e.getGui() instanceof GuiInventory) || !Mouse.getEventButtonState()) return;
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen g = e.getGui();
        // Scales the raw mouse position into the screen's coordinate space. Y is flipped because
        // the raw value counts from the bottom. For example, with a display 480 high, a screen 240
        // high and a raw Y of 0, my is 239.
        int mx = Mouse.getEventX() * g.field_146294_l / mc.field_71443_c;
        int my = g.field_146295_m - Mouse.getEventY() * g.field_146295_m / mc.field_71440_d - 1;
        // Cancelling keeps the inventory from also handling a click the list consumed.
        if (JeiGoggle.clickList(g, mx, my, Mouse.getEventButton())) e.setCanceled(true);
    }

    // Draws the guide list on top once the screen has finished drawing.
    @SubscribeEvent
    public void onDrawScreenPost(GuiScreenEvent.DrawScreenEvent.Post e) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || !JeiGoggle.cardOver(e.getGui())) return;
        GlStateManager.func_179094_E();
        // Raised in depth so the list sits above what the screen has drawn.
        GlStateManager.func_179109_b(0, 0, 400);
        try {
            ScaledResolution sr = new ScaledResolution(mc);
            PanelDraw.boxOverJei(sr.func_78326_a(), sr.func_78328_b());
            GuideDraw.drawList(mc, e.getMouseX(), e.getMouseY());
            // Same depth reset as drawOnScreen, done before the matrix is popped.
            GlStateManager.func_179126_j();
            GL11.glClear(256);
        } finally {
            // The pop happens in finally, so the matrix stack stays balanced even when drawing
            // throws.
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Shared by the screen pre-draw and the BRIGHT background paths.
     */
    private void drawOnScreen(Minecraft mc) {
        OverlayPanel.setFullScreenBox(mc);
        OverlayPanel.drawOverlay(mc);
        // Re-enable depth testing and clear the depth buffer after the overlay.
        GlStateManager.func_179126_j();
        GL11.glClear(256);
    }
}
