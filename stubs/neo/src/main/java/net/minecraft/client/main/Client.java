// Stand-in for the running client (net.minecraft.client.Minecraft's main loop and its input handlers) as the launcher drives it.
package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.lwjgl.sdl.SDLScancode;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import stubs.host.Commands;
import stubs.host.Painter;

/**
 * The game inside the mod class loader: it registers the game's content, constructs the mods with
 * their buses, posts the loading events, joins a singleplayer world and then runs each command: ticks
 * at 20 a second, a frame after each command, keys by SDL scancode, mouse buttons as SDL numbers them.
 */
public final class Client implements Commands.Game {
    private static final int TICK_MS = 50;
    /** SDL modifier bits of the KeyEvent: left shift, left ctrl, left alt. */
    private static final int KMOD_SHIFT = 0x1, KMOD_CTRL = 0x40, KMOD_ALT = 0x100;

    private final PrintStream out;
    private final Minecraft mc;
    private final List<ModContainer> containers = new ArrayList<>();
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();
    private final Jei jei;
    /** Each placed block and the contents of the chests and furnaces. */
    private final Map<Identifier, BlockPos> placed = new HashMap<>();
    private final Map<BlockPos, Container> contents = new HashMap<>();
    private double mouseX, mouseY;
    private GuiGraphicsExtractor last = new GuiGraphicsExtractor();
    private long nextTick;

    public Client(Path gameDir, List<String> loaded, List<URL> tomls, List<String> modClasses, List<String> plugins,
            PrintStream out) throws Exception {
        this.out = out;
        FMLPaths.loadAbsolutePaths(gameDir);
        Boot.items();
        RecipeManager recipes = Boot.recipes();
        mc = new Minecraft(new Window(Painter.WIDTH, Painter.HEIGHT, Painter.SCALE), new IntegratedServer(recipes));

        List<IModInfo> infos = new ArrayList<>();
        for (URL toml : tomls) infos.addAll(new ModFile(toml).mods);
        for (String id : loaded) {
            if (infos.stream().noneMatch(i -> i.getModId().equals(id)))
                infos.addAll(new ModFile(id, switch (id) {
                    case "minecraft" -> "Minecraft";
                    case "neoforge" -> "NeoForge";
                    case "jei" -> "Just Enough Items";
                    default -> id;
                }, "26.3").mods);
        }
        for (IModInfo i : infos) containers.add(new ModContainer(i));
        ModList.of(containers);

        ClassLoader loader = Client.class.getClassLoader();
        for (String name : modClasses) {
            Class<?> cls = Class.forName(name, true, loader);
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod.dist().length > 0 && !List.of(mod.dist()).contains(Dist.CLIENT)) continue;
            ModContainer container = containers.stream().filter(c -> c.getModId().equals(mod.value())).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no metadata for mod " + mod.value()));
            IEventBus bus = BusBuilder.builder().build();
            construct(cls, bus, container);
            // Each mod's bus gets config loading, key mappings and GUI layers right after that mod
            // is built, before the next one is. The loader instead builds every mod first and then
            // posts each event to all of them. It also posts registry events and setup events such
            // as FMLClientSetupEvent, which no mod receives here.
            for (ModConfig c : container.getConfigs()) bus.post(new ModConfigEvent.Loading(c));
            bus.post(new RegisterKeyMappingsEvent(mc.options));
            bus.post(new RegisterGuiLayersEvent(layers));
        }
        jei = loaded.contains("jei") ? new Jei(plugins, loader) : null;

        // Joining the singleplayer world: the level, the player with the recipes of the book, the recipes sent.
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer();
        mc.gameMode = new MultiPlayerGameMode();
        List<net.minecraft.world.item.crafting.display.RecipeDisplayEntry> book = new ArrayList<>();
        for (RecipeManager.ServerDisplayInfo d : recipes.getDisplays()) book.add(d.display());
        // The player's book gets the display of every recipe at once, while in the game the book
        // holds only the recipes the player has unlocked.
        mc.player.getRecipeBook().add(book);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(recipes.recipeMap()));
        if (jei != null) jei.start(recipes);
        nextTick = System.currentTimeMillis();
        render();
    }

    /** The mod's constructor, given what it asks for of its bus, its container and the side. */
    private static void construct(Class<?> cls, IEventBus bus, ModContainer container) throws Exception {
        for (Constructor<?> k : cls.getConstructors()) {
            Object[] args = new Object[k.getParameterCount()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> p = k.getParameterTypes()[i];
                args[i] = p == IEventBus.class ? bus : p == ModContainer.class ? container : p == Dist.class ? Dist.CLIENT : null;
                fits &= args[i] != null;
            }
            if (fits) {
                k.newInstance(args);
                return;
            }
        }
        throw new IllegalStateException(cls + " has no constructor the loader can call");
    }

    // -- the loop --

    @Override public void tick(int n) {
        for (int i = 0; i < n; i++) tickOnce();
    }

    /** One client tick at its time: the tasks handed over, the tick events, then a frame. */
    private void tickOnce() {
        long wait = nextTick - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextTick = Math.max(nextTick, System.currentTimeMillis() - TICK_MS) + TICK_MS;
        mc.runAllTasks();
        // Pre and Post follow each other directly; the screen, player and level are not ticked
        // between them as the game ticks them.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        render();
    }

    /** One frame: the HUD layers, then the open screen over them and the Post event. */
    private void render() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Only the layers that mods registered are drawn; the game's own HUD layers, such as the
        // hotbar, are not, so a frame shows just the mod layers and the open screen.
        for (GuiLayer l : layers.values()) l.render(g, running -> 0f);
        Screen s = mc.gui.screen();
        if (s != null) {
            g.nextStratum();
            // The screen always gets a partial tick of 0, and no ScreenEvent.Render.Pre goes
            // before it, unlike NeoForge, which posts Pre and Post around the screen's render.
            s.extractRenderState(g, (int) mouseX, (int) mouseY, 0f);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, (int) mouseX, (int) mouseY, 0f));
        }
        last = g;
    }

    // -- keys and mouse --

    private static int code(String name) {
        String n = switch (name) {
            case "ENTER" -> "RETURN";
            case "EQUAL" -> "EQUALS";
            case "LEFT_BRACKET" -> "LEFTBRACKET";
            case "RIGHT_BRACKET" -> "RIGHTBRACKET";
            case "GRAVE_ACCENT" -> "GRAVE";
            case "PAGE_UP" -> "PAGEUP";
            case "PAGE_DOWN" -> "PAGEDOWN";
            case "LEFT_SHIFT" -> "LSHIFT";
            case "RIGHT_SHIFT" -> "RSHIFT";
            case "LEFT_CONTROL" -> "LCTRL";
            case "RIGHT_CONTROL" -> "RCTRL";
            case "LEFT_ALT" -> "LALT";
            case "RIGHT_ALT" -> "RALT";
            default -> name;
        };
        try {
            return SDLScancode.class.getField("SDL_SCANCODE_" + n).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no SDL key " + name, e);
        }
    }

    /** The key (and its modifiers) goes down: a screen takes it, else the key mappings count a press. */
    private void press(Commands.Key k) {
        int code = code(k.name());
        if (k.shift()) InputConstants.setKeyDown(SDLScancode.SDL_SCANCODE_LSHIFT, true);
        if (k.ctrl()) InputConstants.setKeyDown(SDLScancode.SDL_SCANCODE_LCTRL, true);
        if (k.alt()) InputConstants.setKeyDown(SDLScancode.SDL_SCANCODE_LALT, true);
        InputConstants.setKeyDown(code, true);
        InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(code);
        Screen s = mc.gui.screen();
        if (s != null) {
            // The key goes straight to the screen with no ScreenEvent.KeyPressed.Pre or Post
            // around it, so listeners of those NeoForge events never see keys here.
            s.keyPressed(new KeyEvent(code, (k.shift() ? KMOD_SHIFT : 0) | (k.ctrl() ? KMOD_CTRL : 0) | (k.alt() ? KMOD_ALT : 0)));
        } else {
            KeyMapping.click(key);
        }
        KeyMapping.set(key, true);
    }

    private void unpress(Commands.Key k) {
        int code = code(k.name());
        InputConstants.setKeyDown(code, false);
        KeyMapping.set(InputConstants.Type.KEYBOARD.getOrCreate(code), false);
        if (k.shift()) InputConstants.setKeyDown(SDLScancode.SDL_SCANCODE_LSHIFT, false);
        if (k.ctrl()) InputConstants.setKeyDown(SDLScancode.SDL_SCANCODE_LCTRL, false);
        if (k.alt()) InputConstants.setKeyDown(SDLScancode.SDL_SCANCODE_LALT, false);
    }

    /** Down for one tick, then up for one, so the ticks see the press and the release. */
    @Override public void key(Commands.Key key) {
        press(key);
        tickOnce();
        unpress(key);
        tickOnce();
    }

    @Override public void hold(Commands.Key key) {
        press(key);
        render();
    }

    @Override public void release(Commands.Key key) {
        unpress(key);
        render();
    }

    @Override public void mouse(double x, double y) {
        // The new position is not passed to the screen's mouseMoved, as the game passes it when
        // the cursor moves; only rendering and later clicks and drags use it.
        mouseX = x;
        mouseY = y;
        render();
    }

    /** The press goes to the Pre event first and to the screen only when no listener cancelled it. */
    @Override public void click(double x, double y, boolean right) {
        mouse(x, y);
        Screen s = mc.gui.screen();
        if (s == null) {
            System.err.println("? click: no screen is open");
            return;
        }
        MouseButtonEvent e = new MouseButtonEvent(x, y, right ? 3 : 1);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, e)).isCanceled())
            s.mouseClicked(e, false);
        // Only the press has a Pre event; NeoForge's MouseButtonPressed.Post, the release events
        // and, in drag, the MouseDragged events are not posted around these calls.
        s.mouseReleased(e);
        render();
    }

    /** The left button goes down as a click does, moves in steps of at most 4 to the end and is let go there. */
    @Override public void drag(double x0, double y0, double x1, double y1) {
        mouse(x0, y0);
        Screen s = mc.gui.screen();
        if (s == null) {
            System.err.println("? drag: no screen is open");
            return;
        }
        MouseButtonEvent down = new MouseButtonEvent(x0, y0, 1);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, down)).isCanceled())
            s.mouseClicked(down, false);
        int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4));
        for (int i = 1; i <= steps && mc.gui.screen() == s; i++) {
            double x = x0 + (x1 - x0) * i / steps, y = y0 + (y1 - y0) * i / steps;
            s.mouseDragged(new MouseButtonEvent(x, y, 1), x - mouseX, y - mouseY);
            mouseX = x;
            mouseY = y;
        }
        if (mc.gui.screen() != null) mc.gui.screen().mouseReleased(new MouseButtonEvent(x1, y1, 1));
        render();
    }

    @Override public void type(String text) {
        Screen s = mc.gui.screen();
        if (s == null) {
            System.err.println("? type: no screen is open");
            return;
        }
        // Characters go to the screen with no ScreenEvent.CharacterTyped events, which NeoForge
        // posts around each one.
        text.codePoints().forEach(c -> s.charTyped(new CharacterEvent(c)));
        render();
    }

    // -- the world --

    private static Optional<Item> item(String id) {
        Identifier i = Identifier.tryParse(id);
        return i == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(i);
    }

    @Override public void give(String id, int count) {
        Optional<Item> item = item(id);
        if (item.isEmpty()) {
            System.err.println("? give: no item " + id);
            return;
        }
        mc.player.getInventory().add(new ItemStack(item.get(), count));
        render();
    }

    /** The player looks at a block of that kind, placed beside the others the first time. */
    @Override public void look(String id) {
        Identifier i = Identifier.tryParse(id);
        Block block = i == null ? null : Boot.BLOCKS.get(i);
        if (block == null) {
            System.err.println("? look: no block " + id);
            return;
        }
        BlockPos pos = placed.computeIfAbsent(i, k -> new BlockPos(placed.size(), 64, 0));
        mc.level.setBlock(pos, block.defaultBlockState(), 3);
        mc.hitResult = new BlockHitResult(pos);
        render();
    }

    /** Right-click on the looked-at block: the event first; not cancelled, the block's screen opens. */
    @Override public void use() {
        if (!(mc.hitResult instanceof BlockHitResult hit)) {
            System.err.println("? use: the player looks at no block");
            return;
        }
        BlockPos pos = hit.getBlockPos();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(mc.level, pos)).isCanceled()) {
            render();
            return;
        }
        String block = String.valueOf(BuiltInRegistries.ITEM.getKey(mc.level.getBlockState(pos).getBlock().asItem()));
        var inv = mc.player.getInventory();
        Screen screen = switch (block) {
            case "minecraft:crafting_table" -> new CraftingScreen(new CraftingMenu(1, inv), inv,
                    Component.translatable("container.crafting"));
            case "minecraft:furnace" -> new FurnaceScreen(new FurnaceMenu(1, inv,
                    contents.computeIfAbsent(pos, p -> new SimpleContainer(3))), inv, Component.translatable("container.furnace"));
            case "minecraft:chest" -> new ContainerScreen(ChestMenu.threeRows(1, inv,
                    contents.computeIfAbsent(pos, p -> new SimpleContainer(27))), inv, Component.translatable("container.chest"));
            default -> null;
        };
        if (screen != null) mc.gui.setScreen(screen);
        render();
    }

    // -- screens --

    @Override public void openInventory() {
        mc.gui.setScreen(new InventoryScreen(mc.player.inventoryMenu, mc.player.getInventory()));
        render();
    }

    /** The screen a mod registered for its config, opened from the mod list as it does. */
    @Override public void openSettings() {
        for (ModContainer c : containers) {
            Optional<IConfigScreenFactory> f = c.getCustomExtension(IConfigScreenFactory.class);
            if (f.isPresent()) {
                // No parent screen is given, unlike NeoForge's mod list, which passes itself as
                // the parent.
                mc.gui.setScreen(f.get().createScreen(c, null));
                render();
                return;
            }
        }
        System.err.println("? open settings: no mod has a config screen");
    }

    /** JEI's recipes for the item when it is present, else the inventory's book searching for it. */
    @Override public void openRecipes(String id) {
        Optional<Item> item = item(id);
        if (item.isEmpty()) {
            System.err.println("? open recipes: no item " + id);
            return;
        }
        ItemStack stack = new ItemStack(item.get());
        if (jei != null) {
            jei.show(stack);
        } else {
            openInventory();
            ((AbstractRecipeBookScreen<?>) mc.gui.screen()).searchRecipeBook(stack.getHoverName().getString());
        }
        render();
    }

    @Override public void close() {
        Screen s = mc.gui.screen();
        if (s != null) s.onClose();
        render();
    }

    // -- what was drawn --

    @Override public void frame(File png) {
        render();
        try {
            Frame.paint(last).save(png);
        } catch (IOException e) {
            System.err.println("? frame: " + e.getMessage());
        }
    }

    @Override public void dump() {
        for (Painter.Drawn d : Frame.paint(last).drawn()) out.println(d.line());
        out.flush();
    }
}
