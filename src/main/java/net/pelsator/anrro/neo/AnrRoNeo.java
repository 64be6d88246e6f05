package net.pelsator.anrro.neo;

import java.io.File;

import net.pelsator.anrro.drill.SettingsSpec;
import net.pelsator.anrro.neo.viewer.Viewers;
import net.pelsator.anrro.tour.Tour;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NeoForge entry point: saved state, the config and its screen, the key mappings, the HUD layer,
 * and the screen and input hooks of the goggle, the guide and the tour.
 */
@Mod(value = "anrro", dist = Dist.CLIENT)
public final class AnrRoNeo {

    /**
     * Shared by both files for load, save and draw failures, so every message carries the "anrro"
     * logger name.
     */
    public static final Logger LOG = LoggerFactory.getLogger("anrro");

    public AnrRoNeo(IEventBus bus, ModContainer container) {
        if (Viewers.JEI) {
        }
        SettingsSpec.viewerChoice = false;
        File dir = FMLPaths.CONFIGDIR.get().toFile();
        // All four saved files live in the config directory and are read once here, at mod
        // construction, before any world or screen exists.
        NeoState.init(new File(dir, "anrro_overlay.dat"));
        NeoBuilder.init(new File(dir, "anrro_choices.dat"));
        NeoSettings.init(new File(dir, "anrro_settings.dat"));
        NeoTour.init(new File(dir, "anrro_tutorial.dat"));
        // Client config; settings are taken over whenever it is loaded or reloaded, and the mod list
        // opens our own settings screen for it.
        container.registerConfig(ModConfig.Type.CLIENT, NeoConfig.SPEC);
        // Only our own spec counts; config events for other mods' configs reach this listener too
        // and are ignored.
        bus.addListener(ModConfigEvent.Loading.class,
                e -> { if (e.getConfig().getSpec() == NeoConfig.SPEC) NeoSettings.loaded(); });
        bus.addListener(ModConfigEvent.Reloading.class,
                e -> { if (e.getConfig().getSpec() == NeoConfig.SPEC) NeoSettings.loaded(); });
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (c, parent) -> new NeoSettingsScreen(parent, NeoSettingsScreen.Page.MAIN));
        bus.addListener(RegisterKeyMappingsEvent.class, NeoKeys::register);
        bus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(NeoTour.SKIP));
        bus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(NeoGuide.PICK));
        // The tour ticks at the start of each client tick; the viewer, builder and guide tick at
        // its end.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Pre.class, e -> NeoTour.tick());
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            // A non-null answer from the viewer means its recipes changed: read them again.
            Boolean ready = Viewers.tick();
            if (ready != null) {
                // Cached recipes are dropped before the builder is told, so its reread sees the
                // viewer's new recipes.
                NeoRecipes.reset();
                NeoBuilder.recipesReady(ready);
            }
            // The builder and guide tick every client tick, whether or not the viewer had news.
            NeoBuilder.tick();
            NeoGuide.tick();
        });
        // HUD overlay above every other layer, only in a world with no screen open and the HUD shown.
        bus.addListener(RegisterGuiLayersEvent.class, e -> e.registerAboveAll(
                Identifier.fromNamespaceAndPath("anrro", "overlay"),
                (g, dt) -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.level == null || mc.gui.screen() != null || mc.gui.hud.isHidden()) return;
                    boolean tour = NeoTour.RUN.showing();
                    // Nothing to draw unless the builder or its guided panel is up, or the tour is showing.
                    if (!NeoBuilder.S.active() && !NeoBuilder.S.guidedShown() && !tour) return;
                    g.nextStratum();
                    NeoBuilder.render(g);
                    NeoGuide.renderHud(g);
                    // The tour is drawn last so it stays on top.
                    if (tour) NeoTour.draw(g);
                }));
        // Guide panel behind the slots and marks over them, in container screens only.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Background.class, e -> {
            if (e.getScreen() instanceof AbstractContainerScreen)
                NeoGuide.renderBackground(e);
        });
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Foreground.class, e -> {
            if (e.getScreen() instanceof AbstractContainerScreen)
                NeoGuide.drawMarks(e);
        });
        // Over any open screen: the goggle, the guide over the recipe viewer, and the tour where it asks to.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Post.class, e -> {
            NeoGoggle.render(e);
            NeoGuide.renderOverJei(e);
            if (Tour.drawsOver(true, NeoTour.drawsOver(e.getScreen())))
                NeoTour.draw(e.getGuiGraphics());
        });
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, NeoGuide::rightClick);
        // These three press listeners run in registration order at the same priority:
        // pickRequired, then the guide's click, then the goggle's. If an earlier one cancels the
        // press, the later ones do not get it.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, NeoGuide::pickRequired);
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, NeoGuide::tooltip);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, NeoGuide::click);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, NeoGoggle::click);
        // The version comes from the mod's own metadata.
        LOG.info("[anrro] {} on NeoForge 26.3: goggle, item list, builder, guide card, settings",
                container.getModInfo().getVersion());
    }
}
