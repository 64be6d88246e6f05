/*
 * Implements the Gfx drawing interface on top of Minecraft's GuiGraphics as one shared instance. A
 * caller binds the current frame's GuiGraphics with on, and then every drawing, clipping and pose
 * call works on it. bind stores a texture that later blit calls draw from. Text sizes come from
 * the client font. The static onTop helper instead builds its own GuiGraphics under a temporary
 * projection.
 */
package net.pelsator.anrro.forge;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.pelsator.anrro.drill.Gfx;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class ForgeGfx implements Gfx {

	/**
	 * All callers share this one object, so the bound GuiGraphics and texture carry over between
	 * callers until they are rebound.
	 */
	public static final ForgeGfx INSTANCE = new ForgeGfx();

	/**
	 * Null until on is first called; every drawing method reads it without a check, so on must
	 * come first in each frame.
	 */
	private GuiGraphics g;
	/**
	 * Stays set across frames until the next bind; blit draws from whatever was bound last.
	 */
	private ResourceLocation bound;

	private ForgeGfx() {}

	/**
	 * Returns this so binding and drawing can chain, as in passing INSTANCE.on(gg) straight into a
	 * drawing helper.
	 */
	public ForgeGfx on(GuiGraphics graphics) {
		g = graphics;
		return this;
	}

	/// runs [draw] with the gui projection and a cleared depth buffer, so it paints above
	/// everything drawn so far, then restores the previous projection and model view.
	static void onTop(Consumer<GuiGraphics> draw) {
		Minecraft mc = Minecraft.m_91087_();
		Window w = mc.m_91268_();
		float far = ForgeHooksClient.getGuiFarPlane();
		RenderSystem.backupProjectionMatrix();
		// The orthographic width and height are window pixels divided by the GUI scale, so a
		// 1920-pixel-wide window at scale 2 gives 960 units.
		RenderSystem.setProjectionMatrix(
				new Matrix4f().setOrtho(0, (float) (w.m_85441_() / w.m_85449_()), (float) (w.m_85442_() / w.m_85449_()), 0, 1000, far),
						VertexSorting.f_276633_);
		PoseStack mv = RenderSystem.getModelViewStack();
		mv.m_85836_();
		mv.m_166856_();
		mv.m_252880_(0, 0, 1000 - far);
		RenderSystem.applyModelViewMatrix();
		// Clearing only depth keeps what is already on screen but lets nothing drawn earlier hide
		// what draw paints.
		RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
		// This GuiGraphics is separate from the one bound by on, so onTop leaves g untouched.
		GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
		try {
			draw.accept(g);
			g.m_280262_();
		} finally {
			// Sits in finally so the pushed model view and the backed-up projection are restored
			// even when draw throws.
			mv.m_85849_();
			RenderSystem.applyModelViewMatrix();
			RenderSystem.restoreProjectionMatrix();
		}
	}

	/// the GuiGraphics last bound by [on].
	public GuiGraphics graphics() {
		return g;
	}

	private static Font font() {
		return Minecraft.m_91087_().f_91062_;
	}

	@Override
	public Object texture(String ns, String path) {
		return new ResourceLocation(ns, path);
	}

	@Override
	public int[] imageSize(Object tex) {
		try {/// the header and IHDR are contractually first: 8 sig + 8 len/type, then w(be), h(be)
			var res = Minecraft.m_91087_().m_91098_().m_213713_((ResourceLocation) tex);
			// A missing resource returns null without logging; only failures inside the read reach
			// the warning.
			if (res.isEmpty()) return null;
			try (var in = res.get().m_215507_()) {
				var d = new DataInputStream(in);
				d.skipBytes(16);
				return new int[] {d.readInt(), d.readInt()};
			}
		} catch (Exception e) {
			net.pelsator.anrro.forge.AnrRoForge.LOG.warn("[anrro] sprite {} missing", tex);
			return null;
		}
	}

	@Override
	public long millis() {
		return Util.m_137550_();
	}

	@Override
	public void rect(int x0, int y0, int x1, int y1, int argb) {
		g.m_280509_(x0, y0, x1, y1, argb);
	}

	@Override
	public void rects(int[] r, int n) {
		// r packs five ints per rectangle: x0, y0, x1, y1, argb. Rectangle k starts at k*5, so k=2
		// reads r[10..14], and r needs at least 5n entries.
		for (int k = 0; k < n; k++) {
			int i = k * 5;
			g.m_280509_(r[i], r[i + 1], r[i + 2], r[i + 3], r[i + 4]);
		}
	}

	@Override
	public void item(Object item, int x, int y, String count) {
		ItemStack s = (ItemStack) item;
		g.m_280480_(s, x, y);
		g.m_280302_(font(), s, x, y, count);
	}

	@Override
	public void bind(Object texture) {
		bound = (ResourceLocation) texture;
	}

	@Override
	public void color(float r, float gr, float b, float a) {
		g.m_280246_(r, gr, b, a);
	}

	@Override
	public void enableBlend() {
		com.mojang.blaze3d.systems.RenderSystem.enableBlend();
	}

	@Override
	public void enableAlpha() {}

	@Override
	public void blit(int x, int y, float u, float v, int uw, int vh, int w, int h, float texW, float texH) {
		g.m_280262_();/// flush batched draws first so the blit keeps its place in draw order
		// The texture width and height are rounded to whole pixels, so 255.6 becomes 256. The
		// target size w,h comes before the source u,v here.
		g.m_280411_(bound, x, y, w, h, u, v, uw, vh, Math.round(texW), Math.round(texH));
	}

	@Override
	public int textWidth(String s) {
		return font().m_92895_(s);
	}

	@Override
	public int lineHeight() {
		return font().f_92710_;
	}

	@Override
	public void gradientRect(int z, int x0, int y0, int x1, int y1, int top, int bottom) {
		// z moves from the first parameter to fifth position in the call.
		g.m_280120_(x0, y0, x1, y1, z, top, bottom);
	}

	@Override
	public void text(String s, float x, float y, int argb, boolean shadow) {
		g.drawString(font(), s, x, y, argb, shadow);
	}

	@Override
	public void tooltip(List<String> lines, int mouseX, int mouseY) {
		var cs = new ArrayList<Component>(lines.size());
		for (String l : lines) cs.add(Component.m_237113_(l));
		g.m_280666_(font(), cs, mouseX, mouseY);
	}

	@Override
	public void clip(float x, float y, float w, float h) {
		// Flooring the start and ceiling the end keeps the clip covering a fractional box, so
		// x=1.5 with w=2 clips from 1 to 4.
		g.m_280588_((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w), (int) Math.ceil(y + h));
	}

	@Override
	public void unclip() {
		g.m_280618_();
	}

	@Override
	public void depth(boolean on) {
		if (on) {
			com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
		} else {
			com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
		}
	}

	@Override
	public void push() {
		// Each push must be matched by a pop on the same bound GuiGraphics, or the pose stack is
		// left unbalanced.
		g.m_280168_().m_85836_();
	}

	@Override
	public void pop() {
		g.m_280168_().m_85849_();
	}

	@Override
	public void translate(float x, float y, float z) {
		g.m_280168_().m_252880_(x, y, z);
	}

	@Override
	public void scale(float x, float y, float z) {
		g.m_280168_().m_85841_(x, y, z);
	}

	@Override
	public void rotate(float degrees) {
		g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(degrees));
	}

}
