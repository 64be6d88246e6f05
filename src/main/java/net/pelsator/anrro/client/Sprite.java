package net.pelsator.anrro.client;

import net.pelsator.anrro.drill.Gfx;

/**
 * An animated texture drawn through {@link Gfx}: frames are stacked vertically
 * in the image and advance at {@link #FPS}.
 */
public final class Sprite {

    /** Animation rate in frames per second. */
    public static final int FPS = 10;

    private final Gfx gfx;
    private final Object tex;
    private final int frameH0;
    private int w, h, frameH, frames;
    private boolean read, missing;

    public Sprite(Gfx gfx, String path, int frameH) {
        this.gfx = gfx;
        this.tex = gfx.texture("anrro", "textures/gui/" + path + ".png");
        this.frameH0 = frameH;
    }

    public int width() { load(); return missing ? 0 : w; }
    public int height() { load(); return missing ? 0 : frameH; }

    /**
     * Draws the current frame; returns {@code false} without drawing when the
     * texture is missing.
     */
    public boolean draw(int x, int y, int dw, int dh) {
        load();
        if (missing) return false;
        // The 100 ms step is 1000 / FPS written out; FPS is not read here. Example: 2350 ms with 4
        // frames gives frame 23 % 4 = 3.
        int frame = (int) ((gfx.millis() / 100) % frames);
        // Reset tint every call so leftover colour state does not leak in.
        gfx.color(1, 1, 1, 1);
        gfx.enableBlend();
        gfx.enableAlpha();
        gfx.bind(tex);
        // Source v is the frame's top row; passing the full image size w, h makes the UVs cover
        // one frame.
        gfx.blit(x, y, 0, frame * frameH, w, frameH, dw, dh, w, h);
        return true;
    }

    /**
     * Reads the image size once. Without an explicit frame height, frames are
     * square.
     */
    private void load() {
        if (read) return;
        // Set before the lookup, so a missing image is never queried again.
        read = true;
        int[] s = gfx.imageSize(tex);
        if (s == null) { missing = true; return; }
        w = s[0];
        h = s[1];
        // Example: a 16x64 image with no frame height gives 16-pixel frames, 4 of them.
        frameH = frameH0 > 0 ? frameH0 : w;
        // At least one frame, so the modulo in draw never divides by zero when h < frameH.
        frames = Math.max(1, h / frameH);
    }
}
