// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage: a decoded image.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Holds the pixels in a heap BufferedImage decoded by ImageIO, where the game's NativeImage keeps
 * them in native memory.
 */
public final class NativeImage {
    /** The pixels (plain field). */
    public final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    /** Decodes a PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        return new NativeImage(img);
    }

    /** Width in pixels. */
    public int m_84982_() { return image.getWidth(); }

    /** Height in pixels. */
    public int m_85084_() { return image.getHeight(); }
}
