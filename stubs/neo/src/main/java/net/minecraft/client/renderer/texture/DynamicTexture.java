// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: a texture made at run time from an image.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    /**
     * The image is only kept, while the game's texture uploads it for drawing.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    @Override public String toString() { return "DynamicTexture[" + label.get() + "]"; }
}
