// Stand-in for the running Minecraft 1.20.1 client with Forge: its start-up, world, main loop (ticks and frames) and input handlers, driven by the launcher's commands.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.runtime.EmiReloadManager;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.JeiRuntime;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;
import org.lwjgl.glfw.GLFW;

import stubs.host.Commands;
import stubs.host.GameData;
import stubs.host.Painter;

/**
 * The game as the launcher runs it: a window of 854 x 480 at GUI scale 2, a world with a player,
 * the stand-in game's items and recipes, the mods constructed with their key mappings and
 * configs, and JEI (its plugins handed its runtime) and EMI started when named. A tick is 50 ms of the game clock: queued tasks, ClientTickEvent START, the world (its
 * furnaces burn), a config file changed on disk reloads, END, then a frame. A frame draws the open
 * screen (then ScreenEvent.Render.Post) and RenderTickEvent END into the frame buffer, which the
 * painter paints in layer and depth order. After each command it prints the screen that opened
 * ({@code screen NAME "TITLE"}) and each sound played ({@code sound ID}).
 */
public final class Client implements Commands.Game {

    private final PrintStream out;
    private final Minecraft mc;
    private final Window window;
    private final Painter painter;
    private final ClientLevel level;
    private final Player player;
    private final List<ModContainer> mods = new ArrayList<>();
    /** Each config with the file stamp it was last loaded at, so a change on disk reloads it. */
    private final Map<ModConfig, String> stamps = new HashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final Map<Item, Block> blocks = new java.util.LinkedHashMap<>();
    /** The containers of placed chests and furnaces. */
    private final Map<BlockPos, Container> entities = new HashMap<>();
    private double mouseX, mouseY;
    private int menuIds;
    private Screen shown;
    /** The textures the last frame drew, as dump lines. */
    private final List<String> textures = new ArrayList<>();
    private int sounds;
    /** The mods named on the command line; the root's JEI plugins, made when JEI is named. */
    private final Collection<String> named;
    private final List<IModPlugin> plugins = new ArrayList<>();
    private JeiRuntime jei;
    /** The recipe viewers start again at the end of the next tick, after a reload. */
    private boolean restart;

    public Client(Path gameDir, Collection<String> named, List<Map<String, String>> found, PrintStream out) throws Exception {
        this.out = out;
        this.named = named;
        FMLPaths.setGameDir(gameDir);
        Util.advance(0);
        window = new Window(Painter.WIDTH, Painter.HEIGHT, Painter.SCALE);
        mc = new Minecraft(window);
        mc.f_91072_ = new MultiPlayerGameMode();
        items();
        language(found);

        ModList.get().add(new ModContainer(new IModInfo("minecraft", "1.20.1", "Minecraft", null), null));
        ModList.get().add(new ModContainer(new IModInfo("forge", "47.1.0", "Forge", null), null));
        for (String id : named) {
            if (found.stream().noneMatch(m -> m.get("modId").equals(id)))
                ModList.get().add(new ModContainer(new IModInfo(id, "1.0", id.toUpperCase(Locale.ROOT), null), null));
        }
        for (Map<String, String> m : found) {
            ModContainer c = new ModContainer(new IModInfo(m.get("modId"), m.get("version"), m.get("displayName"),
                    m.get("logoFile")), Paths.get(URI.create(m.get("root"))));
            ModList.get().add(c);
            mods.add(c);
        }
        for (int i = 0; i < found.size(); i++) {
            if (found.get(i).get("class") == null) continue;
            ModLoadingContext.get().setActiveContainer(mods.get(i));
            try {
                Class.forName(found.get(i).get("class"), true, getClass().getClassLoader()).getConstructor().newInstance();
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
        for (ModContainer c : mods) c.bus().post(new RegisterKeyMappingsEvent(mc.f_91066_));
        for (ModContainer c : mods) {
            for (ModConfig config : c.configs()) {
                config.load(FMLPaths.CONFIGDIR.get());
                stamps.put(config, stamp(config));
                c.bus().post(new ModConfigEvent.Loading(config));
            }
        }

        RecipeManager recipes = new RecipeManager();
        level = new ClientLevel(recipes);
        player = new Player();
        mc.f_91074_ = player;
        mc.f_91073_ = level;
        recipes.replace(recipes());
        MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent(recipes));
        painter = new Painter(getClass().getClassLoader());
        if (named.contains("jei")) {
            Set<String> classes = new LinkedHashSet<>();
            for (Map<String, String> m : found) for (String c : m.get("jeiPlugins").split(",")) if (!c.isEmpty()) classes.add(c);
            // JEI plugins come from each mod's listed class names here, while real JEI finds them
            // by their @JeiPlugin annotation.
            for (String c : classes) plugins.add((IModPlugin) Class.forName(c, true, getClass().getClassLoader()).getConstructor().newInstance());
        }
        startViewers();
    }

    /** JEI over the world's recipes, its plugins' registrations first, then its runtime handed to them; EMI loads them. */
    private void startViewers() {
        if (named.contains("jei")) jei = JeiRuntime.start(plugins, level.m_7465_().m_44051_());
        if (named.contains("emi")) EmiReloadManager.reload(level.m_7465_().m_44051_());
    }

    // ---------------------------------------------------------------- the game's data

    /** The stand-in game's items under their ids (reusing those the game names, registered first), with their tags. */
    private void items() throws IllegalAccessException {
        java.lang.invoke.MethodHandles.lookup().ensureInitialized(Items.class);
        for (GameData.Item g : GameData.items()) {
            ResourceLocation id = ResourceLocation.m_135820_(g.id());
            Item it = BuiltInRegistries.f_257033_.m_6612_(id)
                    .orElseGet(() -> BuiltInRegistries.f_257033_.register(id, new Item(g.maxStack(), 0)));
            items.put(g.id(), it);
            if (g.block()) blocks.put(it, new Block(it));
        }
        GameData.tags().forEach((tag, ids) -> {
            for (String i : ids) items.get(i).tags.add(new TagKey<>(ResourceLocation.m_135820_(tag)));
        });
    }

    private List<Recipe<?>> recipes() {
        List<Recipe<?>> out = new ArrayList<>();
        for (GameData.Recipe r : GameData.recipes()) {
            ResourceLocation id = ResourceLocation.m_135820_(r.id());
            ItemStack result = new ItemStack(items.get(r.result()), r.count());
            if (r instanceof GameData.Shaped s) {
                out.add(new ShapedRecipe(id, s.width(), s.height(), ingredients(s.ingredients()), result));
            } else if (r instanceof GameData.Shapeless s) {
                out.add(new ShapelessRecipe(id, ingredients(s.ingredients()), result));
            } else if (r instanceof GameData.Smelting s) {
                out.add(new SmeltingRecipe(id, ingredient(s.input()), result, s.cookTime()));
            } else if (r instanceof GameData.Smithing s) {
                out.add(new SmithingTransformRecipe(id, ingredient(s.template()), ingredient(s.base()),
                        ingredient(s.addition()), result));
            }
        }
        return out;
    }

    private List<Ingredient> ingredients(List<GameData.Ingredient> in) {
        return in.stream().map(this::ingredient).toList();
    }

    private Ingredient ingredient(GameData.Ingredient in) {
        if (in.isEmpty()) return Ingredient.EMPTY;
        return new Ingredient(in.ids().stream().map(i -> new ItemStack(items.get(i))).toArray(ItemStack[]::new));
    }

    /** The names of the game's screens, then each mod's en_us.json. */
    private static void language(List<Map<String, String>> found) throws IOException {
        // Only these three of the game's own names are known here, while the real game loads all
        // of its language file alongside the mods'.
        MutableComponent.LANGUAGE.put("container.crafting", "Crafting");
        MutableComponent.LANGUAGE.put("container.chest", "Chest");
        MutableComponent.LANGUAGE.put("container.furnace", "Furnace");
        Pattern entry = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
        for (Map<String, String> m : found) {
            Path lang = Paths.get(URI.create(m.get("root"))).resolve("assets/" + m.get("modId") + "/lang/en_us.json");
            if (!Files.isRegularFile(lang)) continue;
            Matcher e = entry.matcher(Files.readString(lang, StandardCharsets.UTF_8));
            while (e.find()) MutableComponent.LANGUAGE.put(unescape(e.group(1)), unescape(e.group(2)));
        }
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                b.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- the loop

    private void tickOnce() {
        Util.advance(50);
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // Furnaces burn in this client-side world; in the real game furnace ticking runs on the
        // server only.
        for (Container c : entities.values()) if (c instanceof FurnaceBlockEntity f) f.tick(level);
        reloadChanged();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (restart) {
            restart = false;
            startViewers();
        }
        render();
    }

    /** Reloads each config whose file changed on disk since it was last loaded, as the game's file watcher does. */
    private void reloadChanged() {
        // A config is checked once per tick by its modification time and size, while Forge's own
        // file watcher runs on a separate thread and its reload is not tied to a tick.
        for (ModContainer c : mods) {
            for (ModConfig config : c.configs()) {
                if (stamp(config).equals(stamps.get(config))) continue;
                try {
                    config.load(FMLPaths.CONFIGDIR.get());
                } catch (IOException e) {
                    System.err.println("config " + config.getFileName() + " not reloaded: " + e);
                }
                stamps.put(config, stamp(config));
                c.bus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    private static String stamp(ModConfig config) {
        Path f = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        try {
            return Files.getLastModifiedTime(f) + "/" + Files.size(f);
        } catch (IOException e) {
            return "none";
        }
    }

    /** One frame into the frame buffer, painted. */
    private void render() {
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        buffer.drawn.clear();
        GuiGraphics g = new GuiGraphics(mc, buffer);
        int mx = (int) mouseX, my = (int) mouseY;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0));
        Screen s = mc.f_91080_;
        if (s != null) {
            s.m_88315_(g, mx, my, 0);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mx, my, 0));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0));
        paint(new ArrayList<>(buffer.drawn));
    }

    /** The frame's shapes, later layers over earlier ones and, within a layer, by depth. */
    private void paint(List<MultiBufferSource.Drawn> drawn) {
        drawn.sort(Comparator.comparingInt(MultiBufferSource.Drawn::layer).thenComparingDouble(MultiBufferSource.Drawn::z));
        painter.begin();
        textures.clear();
        for (MultiBufferSource.Drawn d : drawn) {
            int[] c = d.clip();
            if (c != null) painter.clip(c[0], c[1], c[2] - c[0], c[3] - c[1]);
            int x0 = Math.round(d.x0()), y0 = Math.round(d.y0()), x1 = Math.round(d.x1()), y1 = Math.round(d.y1());
            switch (d.kind()) {
                case "fill" -> painter.fill(x0, y0, x1, y1, d.argb());
                case "gradient" -> painter.gradient(x0, y0, x1, y1, d.argb(), d.argb2());
                case "blit" -> {
                    ResourceLocation tex = (ResourceLocation) d.what();
                    if (c == null || x1 > c[0] && x0 < c[2] && y1 > c[1] && y0 < c[3])
                        textures.add(String.format("blit %d %d %dx%d %s", x0, y0, x1 - x0, y1 - y0, tex));
                    float[] uv = d.uv();
                    painter.blit("assets/" + tex.m_135827_() + "/" + tex.m_135815_(), x0, y0, uv[0], uv[1],
                            (int) uv[2], (int) uv[3], (int) uv[4], (int) uv[5], x1 - x0, y1 - y0);
                }
                default -> {
                    painter.push();
                    painter.translate(d.x0(), d.y0());
                    painter.scale(d.scale(), d.scale());
                    if (d.kind().equals("text")) painter.text((String) d.what(), 0, 0, d.argb(), d.argb2() == 1);
                    else {
                        ItemStack s = (ItemStack) d.what();
                        painter.item(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(s.m_41720_())),
                                s.m_41786_().getString(), s.m_41613_(), 0, 0);
                    }
                    painter.pop();
                }
            }
            if (c != null) painter.unclip();
        }
    }

    /** What the command left to report: the screen when it changed, and the sounds played. */
    private void after() {
        if (mc.f_91080_ != shown) {
            shown = mc.f_91080_;
            out.println(shown == null ? "screen none"
                    : "screen " + shown.getClass().getSimpleName() + " \"" + shown.m_96636_().getString() + "\"");
        }
        List<SoundInstance> played = mc.m_91106_().played;
        for (; sounds < played.size(); sounds++) out.println("sound " + played.get(sounds).sound());
        out.flush();
    }

    /** Runs a command, then a frame as the game draws one between inputs; what it throws is reported and the game goes on. */
    private void act(Runnable command) {
        try {
            command.run();
            render();
        } catch (RuntimeException | Error e) {
            System.err.println("crash: " + e);
            e.printStackTrace();
        }
        after();
    }

    // ---------------------------------------------------------------- the commands

    @Override public void tick(int n) {
        act(() -> {
            for (int i = 0; i < n; i++) tickOnce();
        });
    }

    /** Down for one tick, then up for one. */
    @Override public void key(Commands.Key key) {
        act(() -> {
            down(key);
            tickOnce();
            up(key);
            tickOnce();
        });
    }

    @Override public void hold(Commands.Key key) { act(() -> down(key)); }

    @Override public void release(Commands.Key key) { act(() -> up(key)); }

    private int ctrlKey() { return Minecraft.f_91002_ ? GLFW.GLFW_KEY_LEFT_SUPER : GLFW.GLFW_KEY_LEFT_CONTROL; }

    /** The key and its modifiers go down; the key goes to the open screen (with its character), else to the key mappings. */
    private void down(Commands.Key key) {
        long w = window.m_85439_();
        if (key.shift()) InputConstants.set(w, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        if (key.ctrl()) InputConstants.set(w, ctrlKey(), true);
        if (key.alt()) InputConstants.set(w, GLFW.GLFW_KEY_LEFT_ALT, true);
        int code = key.glfw();
        InputConstants.set(w, code, true);
        Screen s = mc.f_91080_;
        if (s == null) {
            InputConstants.Key k = InputConstants.Type.KEYSYM.m_84895_(code);
            KeyMapping.set(k, true);
            KeyMapping.click(k);
            return;
        }
        // No ScreenEvent.KeyPressed or ScreenEvent.CharacterTyped events are posted around these
        // calls, unlike the real keyboard handler, so a mod listening for them sees nothing here.
        s.m_7933_(code, 0, key.modifiers());
        char c = character(key);
        if (c != 0 && mc.f_91080_ == s) s.m_5534_(c, key.modifiers());
    }

    private void up(Commands.Key key) {
        long w = window.m_85439_();
        InputConstants.set(w, key.glfw(), false);
        KeyMapping.set(InputConstants.Type.KEYSYM.m_84895_(key.glfw()), false);
        if (key.shift()) InputConstants.set(w, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        if (key.ctrl()) InputConstants.set(w, ctrlKey(), false);
        if (key.alt()) InputConstants.set(w, GLFW.GLFW_KEY_LEFT_ALT, false);
    }

    private static final String PLAIN = "-=/;',.[]\\`1234567890", SHIFTED = "_+?:\"<>{}|~!@#$%^&*()";

    /** The character the key types on a US keyboard, or 0: none with Ctrl or Alt held. */
    private static char character(Commands.Key key) {
        int code = key.glfw();
        if (key.ctrl() || key.alt() || code > 126) return 0;
        char c = (char) code;
        if (c >= 'A' && c <= 'Z') return key.shift() ? c : Character.toLowerCase(c);
        int i = PLAIN.indexOf(c);
        if (key.shift() && i >= 0) return SHIFTED.charAt(i);
        return c == ' ' || i >= 0 ? c : 0;
    }

    @Override public void mouse(double x, double y) {
        act(() -> {
            mouseX = x;
            mouseY = y;
        });
    }

    /** Moves there and draws a frame, then the press (ScreenEvent.MouseButtonPressed.Pre, then the screen unless cancelled) and the release. */
    @Override public void click(double x, double y, boolean right) {
        act(() -> {
            mouseX = x;
            mouseY = y;
            render();
            int b = right ? 1 : 0;
            Screen s = mc.f_91080_;
            if (s == null) {
                System.err.println("no screen to click on");
                return;
            }
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, b))) s.m_6375_(x, y, b);
            // The release goes straight to the screen, and no ScreenEvent.MouseButtonPressed.Post
            // or MouseButtonReleased event is posted, though the real mouse handler posts them.
            if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, b);
        });
    }

    /** The left button pressed at the first point, moved in steps of at most 4 to the second, and let go there. */
    @Override public void drag(double x0, double y0, double x1, double y1) {
        act(() -> {
            mouseX = x0;
            mouseY = y0;
            render();
            Screen s = mc.f_91080_;
            if (s == null) {
                System.err.println("no screen to drag on");
                return;
            }
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x0, y0, 0))) s.m_6375_(x0, y0, 0);
            int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4));
            for (int i = 1; i <= steps && mc.f_91080_ == s; i++) {
                double x = x0 + (x1 - x0) * i / steps, y = y0 + (y1 - y0) * i / steps;
                // No ScreenEvent.MouseDragged events are posted for these steps, unlike the real
                // mouse handler.
                s.m_7979_(x, y, 0, x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x1, y1, 0);
        });
    }

    @Override public void type(String text) {
        act(() -> {
            Screen s = mc.f_91080_;
            if (s == null) {
                System.err.println("no screen to type into");
                return;
            }
            for (char c : text.toCharArray()) s.m_5534_(c, 0);
        });
    }

    private Item item(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Item it = rl == null ? null : items.get(rl.toString());
        if (it == null) System.err.println("no item " + id);
        return it;
    }

    @Override public void give(String id, int count) {
        act(() -> {
            Item it = item(id);
            if (it != null && !player.m_150109_().m_36054_(new ItemStack(it, count))) System.err.println("inventory full");
        });
    }

    /** Each kind of block stands at a place of its own, so looking at it again finds the same chest or furnace. */
    @Override public void look(String id) {
        act(() -> {
            Item it = item(id);
            if (it == null) return;
            Block b = blocks.get(it);
            if (b == null) {
                System.err.println(id + " is not a block");
                return;
            }
            BlockPos pos = new BlockPos(new ArrayList<>(blocks.keySet()).indexOf(it), 64, 2);
            level.blocks.put(pos, new BlockState(b));
            mc.f_91077_ = new BlockHitResult(pos);
        });
    }

    /** PlayerInteractEvent.RightClickBlock, then, unless cancelled, the block's screen. */
    @Override public void use() {
        act(() -> {
            if (!(mc.f_91077_ instanceof BlockHitResult hit)) {
                System.err.println("looking at no block");
                return;
            }
            BlockPos pos = hit.m_82425_();
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(level, pos))) return;
            Block b = level.m_8055_(pos).m_60734_();
            String id = String.valueOf(BuiltInRegistries.f_257033_.m_7981_(b.asItem()));
            Inventory inv = player.m_150109_();
            AbstractContainerMenu menu;
            Screen screen;
            switch (id) {
                case "minecraft:crafting_table" -> {
                    // Menu ids here only count up, while the real server's counter wraps back to 1
                    // after 100.
                    CraftingMenu m = new CraftingMenu(++menuIds, inv);
                    menu = m;
                    screen = new CraftingScreen(m, inv, Component.m_237115_("container.crafting"));
                }
                case "minecraft:furnace" -> {
                    Container f = entities.computeIfAbsent(pos, p -> new FurnaceBlockEntity(this::burnTime));
                    FurnaceMenu m = new FurnaceMenu(++menuIds, inv, f);
                    menu = m;
                    screen = new FurnaceScreen(m, inv, Component.m_237115_("container.furnace"));
                }
                case "minecraft:chest" -> {
                    ChestMenu m = ChestMenu.m_39237_(++menuIds, inv, entities.computeIfAbsent(pos, p -> new SimpleContainer(27)));
                    menu = m;
                    screen = new ContainerScreen(m, inv, Component.m_237115_("container.chest"));
                }
                default -> {
                    return;
                }
            }
            // The screen opens before containerMenu is set here, whereas the real game sets
            // containerMenu first and then opens the screen, so code run while the screen opens
            // sees the previous menu in this stub.
            mc.m_91152_(screen);
            player.f_36096_ = menu;
        });
    }

    private int burnTime(Item it) {
        GameData.Item g = GameData.item(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(it)));
        return g == null ? 0 : g.burnTime();
    }

    @Override public void openInventory() {
        act(() -> {
            mc.m_91152_(new InventoryScreen(player.f_36095_, player.m_150109_()));
            player.f_36096_ = player.f_36095_;
        });
    }

    /** The first mod's settings screen from its ConfigScreenFactory, over the open screen, as the mod list opens it. */
    @Override public void openSettings() {
        act(() -> {
            for (ModContainer c : mods) {
                var factory = c.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class);
                if (factory.isEmpty()) continue;
                mc.m_91152_(factory.get().screenFunction().apply(mc, mc.f_91080_));
                return;
            }
            System.err.println("no mod has a settings screen");
        });
    }

    /**
     * The recipe viewer's page of the item: JEI's or EMI's when one is named; with both, the one the
     * player chose in a mod's setting (recipeViewer = "JEI" in its config), else EMI. With neither,
     * the vanilla recipe book: a crafting table's screen with its book open on the item's name.
     */
    @Override public void openRecipes(String id) {
        act(() -> {
            Item it = item(id);
            if (it == null) return;
            boolean emi = named.contains("emi") && !(named.contains("jei") && chosen("JEI"));
            if (emi || named.contains("jei")) {
                Screen was = mc.f_91080_;
                if (emi) EmiApi.displayRecipes(EmiStack.of(new ItemStack(it)));
                else jei.getRecipesGui().show(List.of(jei.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, new ItemStack(it))));
                if (mc.f_91080_ == was) System.err.println("no recipes of " + id + " in " + (emi ? "EMI" : "JEI"));
                return;
            }
            Inventory inv = player.m_150109_();
            CraftingMenu m = new CraftingMenu(++menuIds, inv);
            CraftingScreen s = new CraftingScreen(m, inv, Component.m_237115_("container.crafting"));
            s.m_5564_().show(new ItemStack(it).m_41786_().getString());
            mc.m_91152_(s);
            player.f_36096_ = m;
        });
    }

    /** Whether a mod's config names the recipe viewer as the player's choice. */
    private boolean chosen(String viewer) {
        Pattern p = Pattern.compile("(?m)^\\s*recipeViewer\\s*=\\s*\"" + viewer + "\"");
        for (ModContainer c : mods) {
            for (ModConfig config : c.configs()) {
                try {
                    if (p.matcher(Files.readString(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()))).find()) return true;
                } catch (IOException e) {
                    System.err.println("config " + config.getFileName() + " unreadable: " + e);
                }
            }
        }
        return false;
    }

    /** The recipes replaced and RecipesUpdatedEvent, as a data reload does; JEI's runtime is withdrawn and EMI unloads, both starting again at the end of the next tick. */
    @Override public void reload() {
        act(() -> {
            level.m_7465_().replace(recipes());
            MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent(level.m_7465_()));
            if (named.contains("jei")) JeiRuntime.stop(plugins);
            if (named.contains("emi")) EmiReloadManager.unload();
            restart = true;
        });
    }

    /** As Escape does: the screen's own close. */
    @Override public void close() {
        act(() -> {
            // The screen's onClose runs even when its shouldCloseOnEsc is false, while a real
            // Escape press goes through the screen's keyPressed, which checks it first.
            if (mc.f_91080_ != null) mc.f_91080_.m_7379_();
        });
    }

    @Override public void frame(File png) {
        act(() -> {
            render();
            try {
                painter.save(png);
                out.println("frame " + png);
            } catch (IOException e) {
                System.err.println("frame not saved: " + e);
            }
        });
    }

    /** What the last frame drew, one text or item a line, then each texture ({@code blit X Y WxH ID}). */
    @Override public void dump() {
        for (Painter.Drawn d : painter.drawn()) out.println(d.line());
        for (String t : textures) out.println(t);
        out.flush();
    }
}
