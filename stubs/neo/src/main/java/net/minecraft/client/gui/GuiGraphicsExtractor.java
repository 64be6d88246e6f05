// Stand-in for net.minecraft.client.gui.GuiGraphicsExtractor: collects what a frame draws, in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** One thing drawn: placed through the pose, on its stratum, cut to the scissor box (null when none). */
    public sealed interface Element permits Fill, Text, Item, Texture, Tooltip {
        int stratum();
    }

    /** A rectangle, shaded from the top colour to the bottom one (the same for a plain fill). */
    public record Fill(int stratum, int[] clip, float x0, float y0, float x1, float y1, int top, int bottom)
            implements Element {}

    public record Text(int stratum, int[] clip, float x, float y, float scale, String text, int color, boolean shadow)
            implements Element {}

    /** A 16x16 item at scale 1. */
    public record Item(int stratum, int[] clip, float x, float y, float scale, ItemStack stack) implements Element {}

    /** Part of a texture, u and v from 0 to 1, tinted ARGB. */
    public record Texture(int stratum, int[] clip, float x0, float y0, float x1, float y1, Identifier texture,
            float u0, float v0, float u1, float v1, int color) implements Element {}

    /** Drawn over everything at the end of the frame. */
    public record Tooltip(int stratum, float x, float y, List<Component> lines) implements Element {}

    /** What this frame drew, in order. */
    public final List<Element> drawn = new ArrayList<>();

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissor = new ArrayDeque<>();
    private int stratum;
    private final Vector2f p = new Vector2f();

    public Matrix3x2fStack pose() { return pose; }

    /** Everything drawn after this lies over everything drawn before. */
    public void nextStratum() { stratum++; }

    private float x(float x, float y) { return pose.transformPosition(x, y, p).x; }

    private float y(float x, float y) { return pose.transformPosition(x, y, p).y; }

    private float scale() { return (float) Math.hypot(pose.m00(), pose.m01()); }

    private int[] clip() { return scissor.peek(); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fillGradient(x0, y0, x1, y1, argb, argb);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        drawn.add(new Fill(stratum, clip(), x(x0, y0), y(x0, y0), x(x1, y1), y(x1, y1), top, bottom));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        drawn.add(new Text(stratum, clip(), x(x, y), y(x, y), scale(), text, argb, shadow));
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        centeredText(font, text.getString(), x, y, argb);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) drawn.add(new Item(stratum, clip(), x(x, y), y(x, y), scale(), stack.copy()));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        itemDecorations(font, stack, x, y, null);
    }

    /** The count at the slot's bottom right: the given text, else the stack's count when above one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String count) {
        // Only the count text is drawn in this stub; the game also draws the durability bar of a
        // damaged stack and the cooldown overlay.
        if (stack.isEmpty()) return;
        String s = count != null ? count : stack.getCount() > 1 ? String.valueOf(stack.getCount()) : null;
        if (s != null) text(font, s, x + 17 - font.width(s), y + 9, 0xFFFFFFFF, true);
    }

    /** Draws w x h from the (u, v, uw, vh) part of a texW x texH texture. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int uw, int vh, int texW, int texH, int argb) {
        drawn.add(new Texture(stratum, clip(), x(x, y), y(x, y), x(x + w, y + h), y(x + w, y + h), texture,
                u / texW, v / texH, (u + uw) / texW, (v + vh) / texH, argb));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        drawn.add(new Tooltip(Integer.MAX_VALUE, x(x, y), y(x, y), List.copyOf(lines)));
    }

    /** Cuts what follows to the box, inside any box already set. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] box = {Math.round(x(x0, y0)), Math.round(y(x0, y0)), Math.round(x(x1, y1)), Math.round(y(x1, y1))};
        int[] outer = clip();
        if (outer != null) {
            box[0] = Math.max(box[0], outer[0]);
            box[1] = Math.max(box[1], outer[1]);
            box[2] = Math.min(box[2], outer[2]);
            box[3] = Math.min(box[3], outer[3]);
        }
        scissor.push(box);
    }

    public void disableScissor() {
        scissor.pop();
    }
}
