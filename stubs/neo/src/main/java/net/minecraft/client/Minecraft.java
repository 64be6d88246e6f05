// Stand-in for net.minecraft.client.Minecraft: the client, its world and player, screens and services.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Util;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui;
    public final Font font = new Font();
    public final Options options = new Options();
    /** The world, the player in it and how the player acts on it; null outside a world. */
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    /** What the player looks at. */
    public HitResult hitResult;

    private final Window window;
    private final IntegratedServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean runningTask;

    /** The client, on the calling thread; the server is null when playing on another machine. */
    public Minecraft(Window window, IntegratedServer singleplayerServer) {
        this.window = window;
        this.singleplayerServer = singleplayerServer;
        this.gui = new Gui(this);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public SoundManager getSoundManager() { return soundManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    /** Ctrl held, or Cmd on macOS (SDL codes 224/228 ctrl, 227/231 gui). */
    public boolean hasControlDown() {
        return Util.getPlatform() == Util.OS.OSX
                ? InputConstants.isKeyDown(227) || InputConstants.isKeyDown(231)
                : InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228);
    }

    public boolean hasAltDown() {
        return InputConstants.isKeyDown(226) || InputConstants.isKeyDown(230);
    }

    /** Runs the task now when on the client thread outside another task; else at the next {@link #runAllTasks}. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && !runningTask) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks handed over from other threads, on the client thread. */
    public void runAllTasks() {
        runningTask = true;
        try {
            for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        } finally {
            runningTask = false;
        }
    }
}
