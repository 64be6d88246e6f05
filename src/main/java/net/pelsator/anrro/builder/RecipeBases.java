package net.pelsator.anrro.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/** Finds bases from recipes: walks each member's ingredients up to
 * {@code depth} steps, and among members that share ingredients picks the one
 * closest to them as the base of the others. Answers {@code null} while any
 * recipes are not yet known. */
public final class RecipeBases<I> implements BaseRule<I> {
  /**
   * Caps each member's distance map. Once a member has reached this many ingredients, new ones are
   * neither recorded nor walked further.
   */
  static final int MAX_REACHED = 512;

  private final int depth;
  private final Function<I, Object> key;

  public RecipeBases(int depth, Function<I, Object> key) {
    this.depth = depth;
    this.key = key;
  }

  @Override
  public boolean prePicks() {
    return true;
  }

  @Override
  public List<Found> find(List<I> members, Recipes<I> recipes) {
    int n = members.size();
    List<Map<Object, Integer>> dist = new ArrayList<>();
    List<Set<String>> cats = new ArrayList<>();
    List<List<I>> frontier = new ArrayList<>();
    for (I m : members) {
      Map<Object, Integer> d = new HashMap<>();
      // Each member reaches itself at distance 0, so a member can be a shared ingredient of
      // others.
      d.put(key.apply(m), 0);
      dist.add(d);
      cats.add(new HashSet<>());
      frontier.add(Collections.singletonList(m));
    }
    // Deepens one level at a time and returns at the first level that yields any group, so
    // shallower sharing wins.
    for (int level = 1; level <= depth; level++) {
      for (int i = 0; i < n; i++) {
        List<I> next = new ArrayList<>();
        Map<Object, Integer> d = dist.get(i);
        for (I y : frontier.get(i)) {
          List<Made<I>> made = recipes.of(y);
          // A single unknown recipe list makes the whole answer unknown, even if other levels were
          // done.
          if (made == null) return null;
          for (Made<I> r : made) {
            // Categories come only from a member's own recipes, at the first step.
            if (level == 1) cats.get(i).add(r.category);
            for (I z : r.from) {
              Object k = key.apply(z);
              // The breadth-first walk means the first level to reach an ingredient is its
              // shortest distance.
              if (!d.containsKey(k) && d.size() < MAX_REACHED) {
                d.put(k, level);
                next.add(z);
              }
            }
          }
        }
        frontier.set(i, next);
      }
      List<Found> out = at(n, dist, cats);
      if (!out.isEmpty()) return out;
    }
    return Collections.emptyList();
  }

  private static List<Found> at(int n, List<Map<Object, Integer>> dist,
                                List<Set<String>> cats) {
    List<Found> out = new ArrayList<>();
    Set<Integer> left = new TreeSet<>();
    for (int i = 0; i < n; i++) left.add(i);
    // Each round takes the best group and removes its base and variants; it stops when fewer than
    // two members remain or no group has variants.
    while (left.size() > 1) {
      // Which of the remaining members reach each ingredient.
      Map<Object, List<Integer>> reach = new HashMap<>();
      for (int i : left) {
        for (Object k : dist.get(i).keySet()) {
          reach.computeIfAbsent(k, x -> new ArrayList<>()).add(i);
        }
      }
      // Groups ingredients by exactly which members reach them. left is sorted, so the same
      // members always give equal lists.
      Map<List<Integer>, List<Object>> sets = new LinkedHashMap<>();
      for (Map.Entry<Object, List<Integer>> e : reach.entrySet()) {
        // An ingredient reached by only one member is not shared.
        if (e.getValue().size() > 1) {
          sets.computeIfAbsent(e.getValue(), x -> new ArrayList<>()).add(e.getKey());
        }
      }
      // Each group of members sharing ingredients, with its base if it has one.
      Map<List<Integer>, Integer> found = new LinkedHashMap<>();
      for (Map.Entry<List<Integer>, List<Object>> e : sets.entrySet()) {
        int b = base(e.getKey(), e.getValue(), dist, cats);
        if (b >= 0) found.put(e.getKey(), b);
      }
      // A member that is a base of any group is not a variant of another.
      Set<Integer> bases = new HashSet<>(found.values());
      Found best = null;
      for (Map.Entry<List<Integer>, Integer> e : found.entrySet()) {
        List<Integer> vs = new ArrayList<>();
        for (int i : e.getKey()) if (!bases.contains(i)) vs.add(i);
        if (vs.isEmpty()) continue;
        // Most variants first; on a tie, the lower base index.
        if (best == null || vs.size() > best.variants.size() ||
            vs.size() == best.variants.size() && found.get(e.getKey()) < best.base) {
          best = new Found(found.get(e.getKey()), vs);
        }
      }
      if (best == null) break;
      out.add(best);
      left.remove(best.base);
      left.removeAll(best.variants);
    }
    // Sorted by base index.
    out.sort((r, s) -> r.base - s.base);
    return out;
  }

  /** The member of {@code set} the rest are made from, or -1: the one alone
   * closest to a shared ingredient, and among several such, the only one with
   * a first-step recipe category none of the others has. */
  private static int base(List<Integer> set, List<Object> common,
                          List<Map<Object, Integer>> dist, List<Set<String>> cats) {
    // For example, members 0 and 1 sharing k at distances 1 and 2 give closest {0} and base 0.
    Set<Integer> closest = new TreeSet<>(), tied = new TreeSet<>();
    for (Object k : common) {
      int min = Integer.MAX_VALUE;
      // Every member of set reaches k, since set is exactly the members that reach it.
      for (int i : set) min = Math.min(min, dist.get(i).get(k));
      List<Integer> at = new ArrayList<>();
      for (int i : set) if (dist.get(i).get(k) == min) at.add(i);
      (at.size() == 1 ? closest : tied).addAll(at);
    }
    // If no shared ingredient has a single closest member, all tied members compete.
    if (closest.isEmpty()) closest = tied;
    if (closest.size() == 1) return closest.iterator().next();
    // Among several closest, the base is the one whose categories are not all
    // covered by the others; none or more than one such gives -1.
    int odd = -1;
    for (int b : closest) {
      Set<String> others = new HashSet<>();
      for (int i : set) if (i != b) others.addAll(cats.get(i));
      if (others.containsAll(cats.get(b))) continue;
      // A second member with its own category makes the base ambiguous.
      if (odd >= 0) return -1;
      odd = b;
    }
    return odd;
  }
}
