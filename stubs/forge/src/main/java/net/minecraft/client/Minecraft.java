// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: the client, its world, player, screen and services.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

public class Minecraft implements Executor {
    /** Whether the game runs on macOS. */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

    private static volatile Minecraft instance;

    /** The world; null outside one. */
    public ClientLevel f_91073_;
    /** The open screen; null when none. */
    public Screen f_91080_;
    /** The options. */
    public final Options f_91066_ = new Options();
    /** The player; null outside a world. */
    public Player f_91074_;
    /** Hands slot clicks to the player's menu. */
    public MultiPlayerGameMode f_91072_;
    /** What the player looks at. */
    public HitResult f_91077_;
    /** The font. */
    public final Font f_91062_ = new Font();

    private final Window window;
    private final RenderBuffers buffers = new RenderBuffers();
    private final TextureManager textures = new TextureManager();
    private final ResourceManager resources = new ResourceManager();
    private final SoundManager sounds = new SoundManager();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The client over a window; it becomes the running instance. */
    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    /** The running client. */
    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    public RenderBuffers m_91269_() { return buffers; }

    public TextureManager m_91097_() { return textures; }

    public ResourceManager m_91098_() { return resources; }

    public SoundManager m_91106_() { return sounds; }

    /** Opens the screen (null: back to the world), sized to the window's GUI. */
    public void m_91152_(Screen screen) {
        // Null only clears the screen in this stub. The game's setScreen instead opens the title
        // screen when there is no world, and the death screen when the player is dead.
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.removed();
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    /** Runs the task on the game thread: now when called there, else at the next runTasks. */
    @Override public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks other threads handed over (plain name: the game loop calls it). */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}
