// Stand-in for com.mojang.blaze3d.platform.NativeImage: a decoded image in memory.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage {
    /**
     * A Java heap image here; the game's holds native memory to close.
     */
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        return new NativeImage(img);
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }
}
