// Stand-in for Forge 47's net.minecraftforge.client.ConfigScreenHandler: the extension point a mod offers its settings screen through.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    private ConfigScreenHandler() {}

    /** Makes the mod's settings screen over the screen it is opened from. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {}
}
