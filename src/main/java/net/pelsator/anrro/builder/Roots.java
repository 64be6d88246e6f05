package net.pelsator.anrro.builder;

import java.util.List;

/** Lays trees out side by side and moves focus between their root rows. */
public final class Roots {
  /** Pixels between adjacent trees. */
  public static final int GAP = 16;

  private Roots() {}

  /** Where a move across trees lands: the tree's index and the node. */
  public static final class Landing<I, R> {
    public final int tree;
    public final BuildTree.Node<I, R> node;
    Landing(int tree, BuildTree.Node<I, R> node) { this.tree = tree; this.node = node; }
  }

  /** Moves from the root row of tree {@code at} to the nearest tree in the
   * direction of {@code delta} (negative is toward lower indices) that has a
   * drawn root row. Null if {@code at} is out of range, its focus is not on
   * the root row, or no such tree exists. */
  public static <I, R> Landing<I, R> cross(List<BuildTree<I, R>> trees, int at, int delta) {
    if (at < 0 || at >= trees.size()) return null;
    int depth = trees.get(at).focusDepth();
    // Only focus on the root row crosses trees; depth stays 0 for drawnRow.
    if (depth != 0) return null;
    // A delta of zero moves toward higher indices.
    int step = delta < 0 ? -1 : 1;
    for (int i = at + step; i >= 0 && i < trees.size(); i += step) {
      BuildTree<I, R> t = trees.get(i);
      // Null entries are skipped as if the tree had no root row.
      if (t == null) continue;
      List<BuildTree.Node<I, R>> row = t.drawnRow(depth);
      if (!row.isEmpty()) {
        // Moving toward lower indices lands on the row's last node; otherwise on its first.
        return new Landing<>(i, step < 0 ? row.get(row.size() - 1) : row.get(0));
      }
    }
    return null;
  }

  /**
   * X offset of each tree relative to the left edge of tree at; out[at] stays 0. Widths {10, 20,
   * 30} with at 1 give {-26, 0, 36}.
   */
  public static int[] offsets(int[] widths, int at) {
    int[] out = new int[widths.length];
    int x = 0;
    // Trees left of current: going left is negative offset.
    for (int i = at - 1; i >= 0; i--) {
      x -= GAP + widths[i];
      out[i] = x;
    }
    // Current + trees right: going right is positive offset.
    x = (at >= 0 && at < widths.length) ? widths[at] : 0;
    for (int i = at + 1; i < widths.length; i++) {
      x += GAP;
      out[i] = x;
      x += widths[i];
    }
    return out;
  }
}
