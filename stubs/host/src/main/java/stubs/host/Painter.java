// Stand-in: the game's renderer and font: paints one frame of the 854x480 window into an image, in GUI coordinates at GUI scale 2.
package stubs.host;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Draws fills, gradients, text, items and textures into a Java2D image of the window through a
 * transform stack and a clip stack, and records each text and item drawn with its place in GUI
 * coordinates (the transform applied) for the launcher's {@code dump}.
 */
public final class Painter {

    public static final int WIDTH = 854, HEIGHT = 480, SCALE = 2;
    /** The screen in GUI coordinates. */
    public static final int GUI_WIDTH = WIDTH / SCALE, GUI_HEIGHT = HEIGHT / SCALE;
    /** The font's line height and its advance per character, in GUI pixels. */
    public static final int LINE_HEIGHT = 9, CHAR_WIDTH = 6;

    /** A text or item drawn: kind "text" or "item", the text or item id, its place, and its colour or count. */
    public record Drawn(String kind, String what, int x, int y, int value) {
        /** One line of the dump: {@code text 10 20 ffffffff "Hello"} or {@code item 10 20 3 minecraft:stick}. */
        public String line() {
            return kind.equals("text") ? String.format("text %d %d %08x \"%s\"", x, y, value, what)
                    : String.format("item %d %d %d %s", x, y, value, what);
        }
    }

    private final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private final ClassLoader resources;
    private final Map<String, BufferedImage> textures = new HashMap<>();
    private final Deque<AffineTransform> stack = new ArrayDeque<>();
    private final Deque<Rectangle> clips = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private Graphics2D g;
    private AffineTransform pose = new AffineTransform();

    /** Textures are read from this loader's class path. */
    public Painter(ClassLoader resources) {
        this.resources = resources;
        begin();
    }

    /** The width of a text in GUI pixels. */
    public static int width(String text) {
        text = plain(text);
        // Every code point advances 6 GUI pixels here, unlike the game's font, whose glyphs each
        // have their own width.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Clears the image, the transforms, the clips and the record for a new frame. */
    public void begin() {
        if (g != null) g.dispose();
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setColor(new Color(0xFF6F8FAF));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setFont(font);
        stack.clear();
        clips.clear();
        drawn.clear();
        pose = new AffineTransform();
        apply();
    }

    public BufferedImage image() {
        return image;
    }

    /** What this frame drew, in order. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public void save(File png) throws IOException {
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        ImageIO.write(image, "png", png);
    }

    public void push() {
        stack.push(new AffineTransform(pose));
    }

    public void pop() {
        pose = stack.pop();
        apply();
    }

    public void translate(double x, double y) {
        pose.translate(x, y);
        apply();
    }

    public void scale(double x, double y) {
        pose.scale(x, y);
        apply();
    }

    /** Replaces the current transform (x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12). */
    public void transform(double m00, double m10, double m01, double m11, double m02, double m12) {
        pose = new AffineTransform(m00, m10, m01, m11, m02, m12);
        apply();
    }

    /** A point in the current coordinates to GUI coordinates. */
    public Point2D gui(double x, double y) {
        return pose.transform(new Point2D.Double(x, y), null);
    }

    private void apply() {
        AffineTransform t = AffineTransform.getScaleInstance(SCALE, SCALE);
        t.concatenate(pose);
        g.setTransform(t);
    }

    /** Starts clipping to a rectangle in GUI coordinates (the transform not applied), within the clip before. */
    public void clip(int x, int y, int w, int h) {
        Rectangle r = new Rectangle(x * SCALE, y * SCALE, Math.max(0, w) * SCALE, Math.max(0, h) * SCALE);
        if (!clips.isEmpty()) r = r.intersection(clips.peek());
        clips.push(r);
        g.setClip(null);
        AffineTransform t = g.getTransform();
        g.setTransform(new AffineTransform());
        g.setClip(r);
        g.setTransform(t);
    }

    public void unclip() {
        clips.pop();
        AffineTransform t = g.getTransform();
        g.setTransform(new AffineTransform());
        g.setClip(clips.isEmpty() ? null : clips.peek());
        g.setTransform(t);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A fill from the top colour to the bottom one. */
    public void gradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        int ya = Math.min(y0, y1), yb = Math.max(y0, y1);
        g.setPaint(new GradientPaint(0, ya, new Color(top, true), 0, yb, new Color(bottom, true)));
        g.fillRect(Math.min(x0, x1), ya, Math.abs(x1 - x0), yb - ya);
    }

    /** Draws a text with its top-left at x, y; a colour with no alpha is opaque, as the game's font takes it. */
    public void text(String text, int x, int y, int argb, boolean shadow) {
        text = plain(text);
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        record("text", text, x, y, width(text), LINE_HEIGHT, argb);
        if (shadow) chars(text, x + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        chars(text, x, y, argb);
    }

    /** The font takes § and the code after it as a style, not as text. */
    private static String plain(String text) {
        // Drops each § with the code after it, so no colour or style ever takes effect, unlike the
        // game's font, which applies them.
        return text.replaceAll("\u00a7.", "");
    }

    private void chars(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        int[] cps = text.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) g.drawString(new String(cps, i, 1), x + i * CHAR_WIDTH, y + 7.5f);
    }

    /** An item as a 16x16 square of its own colour labelled with its name's first letters, and its count if over 1. */
    public void item(String itemId, String label, int count, int x, int y) {
        record("item", itemId, x, y, 16, 16, count);
        // The item shows as a colour from its id's hash plus two letters, unlike the game, which
        // draws the item's own model or sprite.
        int rgb = 0xFF000000 | (itemId.hashCode() & 0x7F7F7F) + 0x303030;
        fill(x, y, x + 16, y + 16, 0xFF101010);
        fill(x + 1, y + 1, x + 15, y + 15, rgb);
        String tag = label.length() > 2 ? label.substring(0, 2) : label;
        chars(tag, x + 2, y + 4, 0xFFFFFFFF);
        if (count > 1) {
            String n = String.valueOf(count);
            chars(n, x + 17 - width(n) + 1, y + 9 + 1, 0xFF3F3F3F);
            chars(n, x + 17 - width(n), y + 9, 0xFFFFFFFF);
        }
    }

    /**
     * Draws the region (u, v, w, h) of a texture that is texW x texH into (x, y, drawW, drawH); a
     * texture missing from the class path draws as the game's magenta and black checks.
     */
    public void blit(String resourcePath, int x, int y, float u, float v, int w, int h, int texW, int texH,
            int drawW, int drawH) {
        BufferedImage tex = texture(resourcePath);
        if (tex == null) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    fill(x + i * drawW / 2, y + j * drawH / 2, x + (i + 1) * drawW / 2, y + (j + 1) * drawH / 2,
                            (i + j) % 2 == 0 ? 0xFFF800F8 : 0xFF000000);
                }
            }
            return;
        }
        double fx = tex.getWidth() / (double) texW, fy = tex.getHeight() / (double) texH;
        g.drawImage(tex, x, y, x + drawW, y + drawH, (int) Math.round(u * fx), (int) Math.round(v * fy),
                (int) Math.round((u + w) * fx), (int) Math.round((v + h) * fy), null);
    }

    private BufferedImage texture(String path) {
        return textures.computeIfAbsent(path, p -> {
            try (InputStream in = resources.getResourceAsStream(p)) {
                return in == null ? null : ImageIO.read(in);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** Records a text or item whose box shows within the clip, at its top-left in GUI coordinates. */
    private void record(String kind, String what, int x, int y, int w, int h, int value) {
        Rectangle2D box = pose.createTransformedShape(new Rectangle(x, y, w, h)).getBounds2D();
        Rectangle clip = clips.peek();
        if (clip != null && !box.intersects(clip.x / (double) SCALE, clip.y / (double) SCALE,
                clip.width / (double) SCALE, clip.height / (double) SCALE)) return;
        drawn.add(new Drawn(kind, what, (int) Math.round(box.getX()), (int) Math.round(box.getY()), value));
    }
}
