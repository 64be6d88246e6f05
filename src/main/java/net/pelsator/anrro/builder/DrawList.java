package net.pelsator.anrro.builder;

import java.util.Arrays;
import java.util.List;

import net.pelsator.anrro.client.Sprite;
import net.pelsator.anrro.drill.Gfx;
import net.pelsator.anrro.drill.RecipeView;

/** A replayable recording of drawing calls.
 *
 * <p>While recording, every call is stored in compact arrays and also passed
 * through to the target. The recording can later be replayed to any
 * {@link Gfx}, with clips mapped through a new origin and scale. Queries such
 * as text widths and textures are not recorded. */
final class DrawList implements Gfx {

  /**
   * Op codes stored in opcodes[]. Each op takes a fixed number of entries from ints, floats and
   * objects, and replay must read them in the order the recording method added them.
   */
  private static final int RECT = 0, RECTS = 1, ITEM = 2, BIND = 3, COLOR = 4,
      BLEND = 5, ALPHA = 6, BLIT = 7, TEXT = 8, PUSH = 9, POP = 10,
      TRANSLATE = 11, SCALE = 12, CLIP = 13, UNCLIP = 14, DEPTH = 15,
      GRADIENT = 16, SPRITE = 17, VIEW = 18;

  /**
   * Four separate streams, each growing independently. An op's arguments are spread across them,
   * so replay keeps one read cursor per stream.
   */
  private int[] opcodes = new int[256];
  private int opCount;
  private int[] ints = new int[1024];
  private int intCount;
  private float[] floats = new float[512];
  private int floatCount;
  private Object[] objects = new Object[256];
  private int objectCount;

  /** The target drawn through while recording. */
  private Gfx out;

  /** Origin and scale that clip ops are mapped through. */
  private float x0, y0, sc;

  /** Point a recording at {@code g}, drawing to it from {@code x0, y0} at
   * scale {@code sc} while the ops are collected. Forgets whatever was here. */
  void record(Gfx g, float x0, float y0, float sc) {
    // Only the counts are reset; old ints and floats are simply overwritten by the next recording.
    intCount = floatCount = opCount = 0;
    // Object slots are cleared so the recording does not keep old strings, textures or views
    // reachable. Slots past objectCount are already null.
    Arrays.fill(objects, 0, objectCount, null);
    objectCount = 0;
    this.out = g;
    place(x0, y0, sc);
  }

  /** Stop recording and drop the target. */
  void done() {
    // The recording stays replayable. Any further recording call needs a new record() first,
    // because every one passes through to the target.
    out = null;
  }

  /** Where {@link #replay} should draw, read by each clip op. */
  private void place(float x, float y, float s) {
    x0 = x;
    y0 = y;
    sc = s;
  }

  /** Draw the recording to {@code g} whole, with clips mapped from
   * {@code x0, y0} at scale {@code sc}. Returns whether every nested view
   * drew this frame. */
  boolean replay(Gfx g, float x0, float y0, float sc) {
    // Must come before the loop: clipOn reads x0, y0 and sc. The fields keep the replay's values
    // afterwards.
    place(x0, y0, sc);
    boolean ok = true;
    // Separate read cursors for ints, floats and objects.
    int i = 0, f = 0, o = 0;
    for (int op = 0; op < opCount; op++) {
      switch (opcodes[op]) {
        case RECT -> {
          g.rect(ints[i], ints[i + 1], ints[i + 2], ints[i + 3], ints[i + 4]);
          i += 5;
        }
        case RECTS -> {
          // The runs were copied when recorded, so they cannot change under
          // the recording.
          g.rects((int[]) objects[o++], ints[i++]);
        }
        case ITEM -> {
          // Reads objects stack then count, then ints x then y, matching the add order in item().
          g.item(objects[o], ints[i], ints[i + 1], (String) objects[o + 1]);
          o += 2;
          i += 2;
        }
        case BIND -> g.bind(objects[o++]);
        case COLOR -> {
          g.color(floats[f], floats[f + 1], floats[f + 2], floats[f + 3]);
          f += 4;
        }
        case BLEND -> g.enableBlend();
        case ALPHA -> g.enableAlpha();
        case BLIT -> {
          // blit's arguments mix types: ints x, y, uw, vh, w, h are stored together, and floats u,
          // v, tw, th are stored together.
          g.blit(ints[i], ints[i + 1], floats[f], floats[f + 1], ints[i + 2],
                 ints[i + 3], ints[i + 4], ints[i + 5], floats[f + 2],
                 floats[f + 3]);
          i += 6;
          f += 4;
        }
        case TEXT -> {
          // The string comes from objects; the shadow flag was stored as 1 or 0.
          g.text((String) objects[o++], floats[f], floats[f + 1], ints[i],
                 ints[i + 1] != 0);
          f += 2;
          i += 2;
        }
        case PUSH -> g.push();
        case POP  -> g.pop();
        case TRANSLATE -> {
          g.translate(floats[f], floats[f + 1], floats[f + 2]);
          f += 3;
        }
        case SCALE -> {
          g.scale(floats[f], floats[f + 1], floats[f + 2]);
          f += 3;
        }
        case CLIP -> {
          // Clips are mapped through the replay's origin and scale.
          clipOn(g, floats[f], floats[f + 1], floats[f + 2], floats[f + 3]);
          f += 4;
        }
        case UNCLIP -> g.unclip();
        case DEPTH -> g.depth(ints[i++] != 0);
        case GRADIENT -> {
          g.gradientRect(ints[i], ints[i + 1], ints[i + 2], ints[i + 3],
              ints[i + 4], ints[i + 5], ints[i + 6]);
          i += 7;
        }
        // The sprite draws itself through Sprite.draw, not through g.
        case SPRITE -> {
          ((Sprite) objects[o++]).draw(ints[i], ints[i + 1],
              ints[i + 2], ints[i + 3]);
          i += 4;
        }
        // The view redraws itself; its own drawing was never recorded here.
        case VIEW -> {
          RecipeView<Object> v = (RecipeView<Object>) objects[o++];
          // A view that did not draw clears the result but does not stop the replay.
          ok &= v.draw(ints[i], ints[i + 1]);
          i += 2;
        }
        // Reached only if opcodes holds a value outside the op codes, since every op read consumes
        // exactly what its recording added.
        default -> throw new IllegalStateException("op " + opcodes[op]);
      }
    }
    return ok;
  }

  private void addOp(int op) {
    // Doubles on demand, e.g. 256 to 512. This relies on the initial lengths being non-zero.
    if (opCount == opcodes.length) opcodes = Arrays.copyOf(opcodes, opCount * 2);
    opcodes[opCount++] = op;
  }

  private void addInt(int v) {
    if (intCount == ints.length) ints = Arrays.copyOf(ints, intCount * 2);
    ints[intCount++] = v;
  }

  private void addFloat(float v) {
    if (floatCount == floats.length) floats = Arrays.copyOf(floats, floatCount * 2);
    floats[floatCount++] = v;
  }

  private void addObject(Object v) {
    if (objectCount == objects.length) objects = Arrays.copyOf(objects, objectCount * 2);
    objects[objectCount++] = v;
  }

  /** A nested view: a {@code VIEW} op draws that view again itself on
   * replay, instead of recording its drawing here. */
  <I> boolean view(RecipeView<I> v, int x, int y) {
    addOp(VIEW);
    addObject(v);
    addInt(x);
    addInt(y);
    // Returns the view's own answer for this frame.
    return v.draw(x, y);
  }

  boolean sprite(Sprite s, int x, int y, int w, int h) {
    addOp(SPRITE);
    addObject(s);
    addInt(x);
    addInt(y);
    addInt(w);
    addInt(h);
    return s.draw(x, y, w, h);
  }

  @Override public void clip(float x, float y, float w, float h) {
    addOp(CLIP);
    addFloat(x);
    addFloat(y);
    addFloat(w);
    addFloat(h);
    // During recording, the clip is mapped through the origin and scale given to record().
    clipOn(out, x, y, w, h);
  }

  /** Maps a clip rectangle through the current origin and scale. */
  private void clipOn(Gfx g, float x, float y, float w, float h) {
    // For example, x0 10, sc 2 and a clip at x 5, width 3 give 20 and 6.
    g.clip(x0 + x * sc, y0 + y * sc, w * sc, h * sc);
  }

  @Override public void unclip() {
    addOp(UNCLIP);
    out.unclip();
  }

  @Override public void depth(boolean on) {
    addOp(DEPTH);
    // Stored as 1 or 0 because the flag goes in the int stream.
    addInt(on ? 1 : 0);
    out.depth(on);
  }

  // Queries are not recorded; they go straight to the target.
  @Override public Object texture(String domain, String path) {
    return out.texture(domain, path);
  }

  @Override public int[] imageSize(Object texture) {
    return out.imageSize(texture);
  }

  @Override public long millis() {
    return out.millis();
  }

  /**
   * The parameters x0 and y0 shadow the origin fields here, so a rect never changes the clip
   * mapping.
   */
  @Override public void rect(int x0, int y0, int x1, int y1, int argb) {
    addOp(RECT);
    addInt(x0);
    addInt(y0);
    addInt(x1);
    addInt(y1);
    addInt(argb);
    out.rect(x0, y0, x1, y1, argb);
  }

  @Override public void rects(int[] r, int n) {
    // Copy the runs so later changes by the caller do not reach the recording.
    int[] run = Arrays.copyOf(r, 5 * n);
    addOp(RECTS);
    addObject(run);
    addInt(n);
    out.rects(run, n);
  }

  @Override public void item(Object stack, int x, int y, String count) {
    addOp(ITEM);
    addObject(stack);
    addObject(count);
    addInt(x);
    addInt(y);
    out.item(stack, x, y, count);
  }

  @Override public void bind(Object texture) {
    addOp(BIND);
    addObject(texture);
    out.bind(texture);
  }

  @Override public void color(float r, float g, float b, float a) {
    addOp(COLOR);
    addFloat(r);
    addFloat(g);
    addFloat(b);
    addFloat(a);
    out.color(r, g, b, a);
  }

  @Override public void enableBlend() {
    addOp(BLEND);
    out.enableBlend();
  }

  @Override public void enableAlpha() {
    addOp(ALPHA);
    out.enableAlpha();
  }

  @Override
  public void blit(int x, int y, float u, float v, int uw, int vh, int w,
                   int h, float tw, float th) {
    addOp(BLIT);
    addInt(x);
    addInt(y);
    addInt(uw);
    addInt(vh);
    addInt(w);
    addInt(h);
    addFloat(u);
    addFloat(v);
    addFloat(tw);
    addFloat(th);
    out.blit(x, y, u, v, uw, vh, w, h, tw, th);
  }

  @Override public int textWidth(String s) {
    return out.textWidth(s);
  }

  @Override public int lineHeight() {
    return out.lineHeight();
  }

  @Override public void gradientRect(int z, int x0, int y0, int x1, int y1,
                                     int top, int bottom) {
    addOp(GRADIENT);
    addInt(z);
    addInt(x0);
    addInt(y0);
    addInt(x1);
    addInt(y1);
    addInt(top);
    addInt(bottom);
    out.gradientRect(z, x0, y0, x1, y1, top, bottom);
  }

  @Override public void text(String s, float x, float y, int argb, boolean shadow) {
    addOp(TEXT);
    addObject(s);
    addFloat(x);
    addFloat(y);
    addInt(argb);
    addInt(shadow ? 1 : 0);
    out.text(s, x, y, argb, shadow);
  }

  // Tooltips are not recorded, so a replay never raises one.
  @Override public void tooltip(List<String> lines, int mx, int my) {
    out.tooltip(lines, mx, my);
  }

  @Override public void push() {
    addOp(PUSH);
    out.push();
  }

  @Override public void pop() {
    addOp(POP);
    out.pop();
  }

  @Override public void translate(float x, float y, float z) {
    addOp(TRANSLATE);
    addFloat(x);
    addFloat(y);
    addFloat(z);
    out.translate(x, y, z);
  }

  @Override public void scale(float x, float y, float z) {
    addOp(SCALE);
    addFloat(x);
    addFloat(y);
    addFloat(z);
    out.scale(x, y, z);
  }
}
