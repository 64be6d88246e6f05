// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager: textures registered under ids.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    /** Registered in-memory textures (plain field: the painter looks textures up here first). */
    public final Map<ResourceLocation, DynamicTexture> dynamic = new ConcurrentHashMap<>();

    public TextureManager() {}

    /** Registers the texture under a fresh id made from the name. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        synchronized (dynamic) {
            // The number counts every texture here; the game's counts per name.
            ResourceLocation id = new ResourceLocation("minecraft", "dynamic/" + name + "_" + (dynamic.size() + 1));
            dynamic.put(id, texture);
            return id;
        }
    }
}
