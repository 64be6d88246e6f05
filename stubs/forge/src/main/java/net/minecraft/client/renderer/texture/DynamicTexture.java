// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    /** The image (plain field). */
    public final NativeImage image;

    /**
     * Uploads nothing; the game's uploads to the GPU.
     */
    public DynamicTexture(NativeImage image) { this.image = image; }
}
