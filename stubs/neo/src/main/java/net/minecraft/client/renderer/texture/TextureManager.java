// Stand-in for net.minecraft.client.renderer.texture.TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /**
     * Only stores the texture; the game's also closes a texture it replaces.
     */
    public void register(Identifier id, AbstractTexture texture) { textures.put(id, texture); }
}
