/*
 * Answers the shared Platform queries from the running client. The clock comes from the client,
 * mod presence and the config directory from the Forge loader, and key and mouse state from LWJGL.
 * One stateless instance serves all callers, and each method forwards a single call.
 */
package net.pelsator.anrro.client;

import java.io.File;

import net.pelsator.anrro.drill.Platform;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** 1.12 backing: clock, FML mod presence and config dir, keyboard and mouse state. */
public final class Platform112 implements Platform {
    /**
     * Sole instance; the private constructor prevents others.
     */
    public static final Platform112 INSTANCE = new Platform112();

    private Platform112() {
    }

    @Override
    public long millis() {
        return Minecraft.func_71386_F();
    }

    @Override
    public boolean modLoaded(String modId) {
        return Loader.isModLoaded(modId);
    }

    @Override
    public File configDir() {
        return Loader.instance().getConfigDir();
    }

    @Override
    public boolean keyDown(int code) {
        return Keyboard.isKeyDown(code);
    }

    @Override
    public boolean shiftDown() {
        return GuiScreen.func_146272_n();
    }

    @Override
    public boolean ctrlDown() {
        return GuiScreen.func_146271_m();
    }

    @Override
    public boolean mouseDown(int button) {
        return Mouse.isButtonDown(button);
    }
}
