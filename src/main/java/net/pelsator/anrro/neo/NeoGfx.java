package net.pelsator.anrro.neo;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.pelsator.anrro.drill.Gfx;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

/**
 * {@link Gfx} on {@link GuiGraphicsExtractor}: fills, items, textured blits, text, tooltips,
 * scissor clipping and the 2D pose stack.
 */
public final class NeoGfx implements Gfx {

    /**
     * One shared instance: on() only swaps the target, so the bound texture and tint carry over
     * between callers until they are set again.
     */
    public static final NeoGfx INSTANCE = new NeoGfx();

    private NeoGfx() {}

    private GuiGraphicsExtractor g;
    private Identifier bound;
    /** The ARGB tint set by {@link #color}; every following blit uses it. */
    private int tint = -1;

    /**
     * Must be called before any drawing method, since g stays null until then; it returns this so
     * calls can be chained.
     */
    public NeoGfx on(GuiGraphicsExtractor graphics) {
        g = graphics;
        return this;
    }

    public GuiGraphicsExtractor graphics() {
        return g;
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** The button sprite: requests for the legacy widgets.png are mapped to it (200x20). */
    private static final Identifier BUTTON = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/gui/sprites/widget/button.png");

    @Override
    public Object texture(String namespace, String path) {
        if (namespace.equals("minecraft") && path.equals("textures/gui/widgets.png")) return BUTTON;
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    @Override
    public int[] imageSize(Object texture) {
        try {
            // Read the declared PNG dimensions from the IHDR chunk (width and height at bytes 16-23).
            Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                    .getResource((Identifier) texture);
            // A missing resource gives null, the same result as a failed read.
            if (res.isEmpty()) return null;
            try (InputStream in = res.get().open()) {
                DataInputStream d = new DataInputStream(in);
                // A PNG starts with an 8-byte signature, then the IHDR length and type (4 bytes
                // each). Width and height follow as big-endian ints, which readInt reads.
                d.skipBytes(16);
                return new int[] { d.readInt(), d.readInt() };
            }
        } catch (Exception e) {
            AnrRoNeo.LOG.warn("[anrro] sprite {} missing", texture);
            return null;
        }
    }

    @Override
    public long millis() {
        return Util.getMillis();
    }

    @Override
    public void rect(int x0, int y0, int x1, int y1, int argb) {
        g.fill(x0, y0, x1, y1, argb);
    }

    @Override
    public void rects(int[] r, int n) {
        for (int k = 0; k < n; k++) {
            // r holds five ints per entry (x0, y0, x1, y1, argb). For example, n = 2 reads r[0] to
            // r[9].
            int i = k * 5;
            g.fill(r[i], r[i + 1], r[i + 2], r[i + 3], r[i + 4]);
        }
    }

    @Override
    public void item(Object item, int x, int y, String count) {
        ItemStack stack = (ItemStack) item;
        g.item(stack, x, y);
        g.itemDecorations(font(), stack, x, y, count);
    }

    @Override
    public void bind(Object texture) {
        bound = (Identifier) texture;
    }

    @Override
    public void color(float r, float gr, float b, float a) {
        // Channels in 0..1 map to 0..255. For example, color(1, 1, 1, 1) gives 0xFFFFFFFF, which
        // is -1, the starting tint.
        tint = (Math.round(a * 255f) << 24)
                | (Math.round(r * 255f) << 16)
                | (Math.round(gr * 255f) << 8)
                | Math.round(b * 255f);
    }

    @Override
    public void enableBlend() {
        // Blending is fixed by the render pipelines — no-op here.
    }

    @Override
    public void enableAlpha() {}

    @Override
    public void blit(int x, int y, float u, float v, int uw, int vh,
                     int w, int h, float texW, float texH) {
        // Identity comparison works because texture() returns this one BUTTON object for every
        // widgets.png request. For example, v = 66 maps to sprite row 0.
        if (bound == BUTTON) {
            // Legacy widgets.png coordinates: the button rows start at v = 66,
            // and the button sprite spans 200x20.
            g.blit(RenderPipelines.GUI_TEXTURED, bound, x, y,
                    u, v - 66f, w, h, uw, vh, 200, 20, tint);
            return;
        }
        g.blit(RenderPipelines.GUI_TEXTURED, bound, x, y,
                u, v, w, h, uw, vh, Math.round(texW), Math.round(texH), tint);
    }

    @Override
    public int textWidth(String s) {
        return font().width(s);
    }

    @Override
    public int lineHeight() {
        return font().lineHeight;
    }

    @Override
    public void gradientRect(int z, int x0, int y0, int x1, int y1,
                             int top, int bottom) {
        g.fillGradient(x0, y0, x1, y1, top, bottom);
    }

    @Override
    public void text(String s, float x, float y, int argb, boolean shadow) {
        // A color without an alpha byte is drawn opaque.
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        // The mask counts any alpha below 4 as no alpha, so 0x03FFFFFF is also drawn opaque.
        int ix = (int) x, iy = (int) y;
        // Whole-number positions skip the matrix push and pop.
        if (ix == x && iy == y) {
            g.text(font(), s, ix, iy, argb, shadow);
            return;
        }
        // Fractional positions go through the pose translation.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.text(font(), s, 0, 0, argb, shadow);
        g.pose().popMatrix();
    }

    @Override
    public void tooltip(List<String> lines, int mouseX, int mouseY) {
        List<Component> cs = new ArrayList<>(lines.size());
        for (String l : lines) cs.add(Component.literal(l));
        g.setComponentTooltipForNextFrame(font(), cs, mouseX, mouseY);
    }

    @Override
    public void clip(float x, float y, float w, float h) {
        // The scissor box is set with an identity pose, so the given coordinates are taken as-is.
        g.pose().pushMatrix();
        g.pose().identity();
        // floor and ceil widen the box to cover fractional edges. For example, x = 1.5 and w = 2
        // give 1 to 4.
        g.enableScissor((int) Math.floor(x), (int) Math.floor(y),
                (int) Math.ceil(x + w), (int) Math.ceil(y + h));
        g.pose().popMatrix();
    }

    @Override
    public void unclip() {
        g.disableScissor();
    }

    @Override
    public void depth(boolean on) {
        // Depth is owned by the render pipelines — no-op here.
    }

    @Override
    public void push() {
        g.pose().pushMatrix();
    }

    @Override
    public void pop() {
        g.pose().popMatrix();
    }

    @Override
    public void translate(float x, float y, float z) {
        // The pose is 2D; z is ignored.
        g.pose().translate(x, y);
    }

    @Override
    public void scale(float x, float y, float z) {
        // As in translate, z is ignored.
        g.pose().scale(x, y);
    }

    @Override
    public void rotate(float degrees) {
        // The pose rotates in radians, so degrees are converted first.
        g.pose().rotate((float) Math.toRadians(degrees));
    }
}
