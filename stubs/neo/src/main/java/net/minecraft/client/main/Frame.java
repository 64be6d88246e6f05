// Stand-in for the game's renderer: paints a frame's extracted elements, stratum by stratum, through the host painter.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import stubs.host.Painter;

final class Frame {
    /** Texture coordinates go to the painter in units of a texture this many pixels wide and high. */
    private static final int UV = 4096;

    private Frame() {}

    /** A painter holding the frame: lower strata first, in drawing order within one; tooltips last. */
    static Painter paint(GuiGraphicsExtractor g) {
        Painter p = new Painter(Thread.currentThread().getContextClassLoader());
        List<GuiGraphicsExtractor.Element> all = new ArrayList<>(g.drawn);
        all.sort(Comparator.comparingInt(GuiGraphicsExtractor.Element::stratum));
        for (GuiGraphicsExtractor.Element e : all) {
            int[] clip = clip(e);
            if (clip != null) p.clip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
            if (e instanceof GuiGraphicsExtractor.Fill f) {
                int x0 = Math.round(f.x0()), y0 = Math.round(f.y0()), x1 = Math.round(f.x1()), y1 = Math.round(f.y1());
                if (f.top() == f.bottom()) p.fill(x0, y0, x1, y1, f.top());
                else p.gradient(x0, y0, x1, y1, f.top(), f.bottom());
            } else if (e instanceof GuiGraphicsExtractor.Text t) {
                p.push();
                p.translate(t.x(), t.y());
                p.scale(t.scale(), t.scale());
                p.text(t.text(), 0, 0, t.color(), t.shadow());
                p.pop();
            } else if (e instanceof GuiGraphicsExtractor.Item i) {
                p.push();
                p.translate(i.x(), i.y());
                p.scale(i.scale(), i.scale());
                p.item(String.valueOf(BuiltInRegistries.ITEM.getKey(i.stack().getItem())),
                        i.stack().getHoverName().getString(), i.stack().getCount(), 0, 0);
                p.pop();
            } else if (e instanceof GuiGraphicsExtractor.Texture t) {
                p.blit("assets/" + t.texture().getNamespace() + "/" + t.texture().getPath(),
                        Math.round(t.x0()), Math.round(t.y0()), t.u0() * UV, t.v0() * UV,
                        Math.round((t.u1() - t.u0()) * UV), Math.round((t.v1() - t.v0()) * UV), UV, UV,
                        Math.round(t.x1() - t.x0()), Math.round(t.y1() - t.y0()));
            } else if (e instanceof GuiGraphicsExtractor.Tooltip t) {
                tooltip(p, t);
            }
            if (clip != null) p.unclip();
        }
        return p;
    }

    private static int[] clip(GuiGraphicsExtractor.Element e) {
        if (e instanceof GuiGraphicsExtractor.Fill f) return f.clip();
        if (e instanceof GuiGraphicsExtractor.Text t) return t.clip();
        if (e instanceof GuiGraphicsExtractor.Item i) return i.clip();
        if (e instanceof GuiGraphicsExtractor.Texture t) return t.clip();
        return null;
    }

    /** A dark box up and to the right of the mouse, kept on the screen, a line of text each. */
    private static void tooltip(Painter p, GuiGraphicsExtractor.Tooltip t) {
        int w = 0;
        for (Component c : t.lines()) w = Math.max(w, Painter.width(c.getString()));
        int h = t.lines().size() * (Painter.LINE_HEIGHT + 1) - 1;
        // A box that would cross the right edge is pushed back left until it fits, where the
        // game's default tooltip placement moves it to the left of the mouse instead.
        int x = Math.min(Math.round(t.x()) + 12, Painter.GUI_WIDTH - w - 4);
        int y = Math.max(4, Math.min(Math.round(t.y()) - 12, Painter.GUI_HEIGHT - h - 4));
        p.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        for (int i = 0; i < t.lines().size(); i++)
            p.text(t.lines().get(i).getString(), x, y + i * (Painter.LINE_HEIGHT + 1), 0xFFFFFFFF, true);
    }
}
