package net.pelsator.anrro.forge;

import java.io.File;

import net.pelsator.anrro.drill.SettingsSpec;
import net.pelsator.anrro.forge.viewer.Viewers;
import net.pelsator.anrro.tour.Tour;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for the anrro overlay on Minecraft 1.20.1 + Forge: loads the stored state, registers
 * the client config, the key mappings and the event handlers.
 */
@Mod("anrro")
public final class AnrRoForge {

    public static final Logger LOG = LoggerFactory.getLogger("anrro");

    public AnrRoForge() {
        // On a dedicated server this returns before anything is set up, so no store file is read
        // and no handler is registered there.
        if (FMLEnvironment.dist != Dist.CLIENT) return; // client-only overlay

        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext container = ModLoadingContext.get();

        // The viewer choice is offered only when both JEI and EMI are present.
        SettingsSpec.viewerChoice = Viewers.JEI && Viewers.EMI;

        // State lives in the config directory, one file per store.
        File dir = FMLPaths.CONFIGDIR.get().toFile();
        // Every store is initialised before any listener below is registered, so no handler can
        // run against a store that has no file yet.
        ForgeState.init(new File(dir, "anrro_overlay.dat"));
        ForgeBuilder.init(new File(dir, "anrro_choices.dat"));
        ForgeSettings.init(new File(dir, "anrro_settings.dat"));
        ForgeTour.init(new File(dir, "anrro_tutorial.dat"));

        // Settings: registered as a Forge client config; ForgeSettings picks them up whenever the
        // config loads or reloads, and they are edited through ForgeSettingsScreen.
        container.registerConfig(ModConfig.Type.CLIENT, ForgeConfig.SPEC);
        // The spec check lets only this client config trigger loaded(). A first load and a later
        // reload both re-read the settings.
        bus.addListener((ModConfigEvent.Loading e) -> { if (e.getConfig().getSpec() == ForgeConfig.SPEC) ForgeSettings.loaded(); });
        bus.addListener((ModConfigEvent.Reloading e) -> { if (e.getConfig().getSpec() == ForgeConfig.SPEC) ForgeSettings.loaded(); });
        container.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new ForgeSettingsScreen(parent, ForgeSettingsScreen.Page.MAIN)));

        // Key mappings: the builder's keys, the tutorial's skip key and the guide's pick key.
        bus.addListener((RegisterKeyMappingsEvent e) -> ForgeKeys.register(e));
        bus.addListener((RegisterKeyMappingsEvent e) -> e.register(ForgeTour.SKIP));
        bus.addListener((RegisterKeyMappingsEvent e) -> e.register(ForgeGuide.PICK));

        // Tutorial advances at the start of each client tick; recipe readiness, the builder and the
        // guide at its end.
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.TickEvent.ClientTickEvent e) -> {
            if (e.phase == net.minecraftforge.event.TickEvent.Phase.START) ForgeTour.tick();
        });
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.TickEvent.ClientTickEvent e) -> { if (e.phase == net.minecraftforge.event.TickEvent.Phase.END) {
            // A null result means the viewer had no new report this tick. Otherwise the index is
            // reset first, then recipesReady queues the builder's re-read against the fresh index.
            Boolean recipes = Viewers.tick();
            if (recipes != null) { ForgeRecipes.reset(); ForgeBuilder.recipesReady(recipes); }
            ForgeBuilder.tick();
            ForgeGuide.tick();
        }});

        // The overlay: drawn at the end of each render tick while in a world, with no screen open
        // and the GUI not hidden (F1).
        MinecraftForge.EVENT_BUS.addListener((TickEvent.RenderTickEvent e) -> {
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) return;
            boolean tour = ForgeTour.RUN.showing();
            // When there is nothing to show, the onTop pass is skipped for the whole frame.
            if (!ForgeBuilder.S.active() && !ForgeBuilder.S.guidedShown() && !tour) return;
            ForgeGfx.onTop(g -> {
                ForgeBuilder.render(g);
                ForgeGuide.renderHud(g);
                // The tour is drawn last inside the pass, so it lies over both the builder window
                // and the guide.
                if (tour && Minecraft.m_91087_().f_91080_ == null) ForgeTour.draw(g);
            });
        });

        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.client.event.ContainerScreenEvent.Render.Background e) -> ForgeGuide.renderBackground(e));
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.client.event.ContainerScreenEvent.Render.Foreground e) -> ForgeGuide.drawMarks(e));
        // The goggle first, so the guide card and the tour are drawn on top of it.
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Render.Post e) -> {
            ForgeGoggle.render(e);
            ForgeGuide.renderOverJei(e);
            if (Tour.drawsOver(true, ForgeTour.drawsOver(e.getScreen()))) ForgeTour.draw(e.getGuiGraphics());
        });
        // The right-clicked block goes to the guide. Three listeners take a mouse press: pickRequired,
        // then the guide's click, then the goggle's. At the same priority they run in registration
        // order, and a listener added this way is not called for an event that has already been
        // cancelled, so a pick keeps the press from the other two.
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> ForgeGuide.rightClick(e));
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonPressed.Pre e) -> ForgeGuide.pickRequired(e));
        MinecraftForge.EVENT_BUS.addListener((ItemTooltipEvent e) -> ForgeGuide.tooltip(e));
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonPressed.Pre e) -> ForgeGuide.click(e));
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonPressed.Pre e) -> ForgeGoggle.click(e));

        // During construction the active container is this mod, so the logged version is anrro's
        // own.
        LOG.info("[anrro] {} on Forge 1.20.1: goggle, item list, builder, guide card, settings",
                container.getActiveContainer().getModInfo().getVersion());
    }
}
