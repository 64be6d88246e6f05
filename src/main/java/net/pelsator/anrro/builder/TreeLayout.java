package net.pelsator.anrro.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Lays out a tree with a bottom-up sweep plus a top-down accumulated shift, so
 * every subtree is a rigid body and "what is on my left" never depends on
 * anything outside my own subtree.
 *
 * <p>A contour is a per-depth {min,max} of the subtree's cells. Two siblings,
 * positioned independently, only ever push each other apart: the shift is the
 * largest needed so no depth of the right contour hangs left of any depth of
 * the left one. A third sibling then only has to clear the combined contour of
 * the first two, so it never shoves everything already placed.
 *
 * <p>Because of this, ancestry can never cross a sibling subtree.
 */
public final class TreeLayout<N> {

    /** Centre x offset of each node, shifted so the leftmost edge is at 0. */
    public final Map<N, Integer> x;

    /** Overall bounding width in the same units. */
    public final int width;

    private TreeLayout(Map<N, Integer> x, int width) {
        this.x = x;
        this.width = width;
    }

    public static <N> TreeLayout<N> of(N root, Function<N, List<N>> kids,
                                       int cell, int gap) {
        return of(root, kids, cell, gap, (a, b) -> 0);
    }

    /**
     * {@code extra} adds spacing between two specific neighbouring siblings, on
     * top of {@code gap}, at their own depth only.
     */
    public static <N> TreeLayout<N> of(N root, Function<N, List<N>> kids,
                                       int cell, int gap,
                                       BiFunction<N, N, Integer> extra) {
        // The root's contour always has a depth-0 entry, so min and max are always replaced.
        Sub<N> s = sub(root, kids, cell, gap, extra);
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int[] c : s.contour) {
            min = Math.min(min, c[0]);
            max = Math.max(max, c[1]);
        }
        Map<N, Integer> x = new HashMap<>();
        for (Map.Entry<N, Integer> e : s.rel.entrySet()) {
            // Shifts positions relative to the root so the leftmost cell edge sits at 0.
            x.put(e.getKey(), e.getValue() - min);
        }
        return new TreeLayout<>(x, max - min);
    }

    private static final class Sub<N> {
        final Map<N, Integer> rel = new HashMap<>();
        /** Per depth (0 = root level): {leftmost, rightmost} relative to root. */
        final List<int[]> contour = new ArrayList<>();
    }

    private static <N> Sub<N> sub(N n, Function<N, List<N>> kids, int cell,
                                  int gap, BiFunction<N, N, Integer> extra) {
        Sub<N> out = new Sub<>();
        // With an odd cell the extra unit falls on the right: cell 5 gives half 2 and a span of
        // {-2, 3}.
        int half = cell / 2;
        out.rel.put(n, 0);
        out.contour.add(new int[]{-half, cell - half});
        List<N> cs = kids.apply(n);
        // A leaf is just its own cell at depth 0.
        if (cs.isEmpty()) return out;

        // Bottom-up: place each child independently, then find how far right it
        // must sit to clear everything to its left. `off[i]` is that offset; the
        // first child sits at 0.
        List<Sub<N>> subs = new ArrayList<>();
        // off[0] is never changed from 0, so the first child is the reference for its siblings.
        int[] off = new int[cs.size()];
        List<int[]> acc = new ArrayList<>();

        for (int i = 0; i < cs.size(); i++) {
            Sub<N> s = sub(cs.get(i), kids, cell, gap, extra);
            subs.add(s);
            int shift = 0;
            if (i > 0) {
                // Must clear the accumulated contour by gap at every depth both
                // share. Taking the max of the needed shifts is the rigid-body
                // separation that keeps the two subtrees from interleaving.
                shift = Integer.MIN_VALUE;
                // Only depths both sides have constrain the shift; a deeper level on one side
                // alone adds nothing. Depth 0 always exists on both sides, so the MIN_VALUE start
                // is always replaced.
                for (int d = 0; d < Math.min(acc.size(), s.contour.size()); d++) {
                    // Depth 0 of a child's contour is the siblings' own row, so extra applies only
                    // between the two neighbours named.
                    int g = gap + (d == 0
                            ? extra.apply(cs.get(i - 1), cs.get(i)) : 0);
                    // Example: accumulated right edge 3, gap 2, new left edge -2 gives a shift of
                    // 7.
                    shift = Math.max(shift,
                            acc.get(d)[1] + g - s.contour.get(d)[0]);
                }
            }
            off[i] = shift;
            // Merges the shifted child into the running contour, so the next sibling clears all
            // earlier ones at once.
            for (int d = 0; d < s.contour.size(); d++) {
                int left = s.contour.get(d)[0] + shift;
                int right = s.contour.get(d)[1] + shift;
                if (d < acc.size()) {
                    acc.get(d)[0] = Math.min(acc.get(d)[0], left);
                    acc.get(d)[1] = Math.max(acc.get(d)[1], right);
                } else {
                    acc.add(new int[]{left, right});
                }
            }
        }

        // Top-down: centre the parent over the FIRST and LAST child, then every
        // group carries that single shift with it. Group positions relative to
        // one another were fixed above and never change.
        int centre = (off[0] + off[cs.size() - 1]) / 2;
        // The centre is truncated: offsets 0 and 7 give 3, half a unit left of the true midpoint.
        for (int i = 0; i < cs.size(); i++) {
            for (Map.Entry<N, Integer> e : subs.get(i).rel.entrySet()) {
                out.rel.put(e.getKey(), e.getValue() + off[i] - centre);
            }
        }
        // Children's depth d becomes this subtree's depth d + 1, after the root's own entry.
        for (int[] a : acc) {
            out.contour.add(new int[]{a[0] - centre, a[1] - centre});
        }
        return out;
    }
}
