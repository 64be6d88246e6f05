/*
 * Turns a seed and a FollowPolicy into a DrillCursor. RecipeGraph.build expands the recipe graph
 * up to maxItems. steps then walks its strongly connected components outward from the seed along
 * input edges, and DrillCursor.pages splits those steps into pages. Consumer tables per page and
 * per step, plus an amounts lookup, are attached before the cursor is created. For SIMILARITY
 * order the pages are regrouped by category after memberConsumers has keyed its table on them; the
 * regrouped list reuses the same Page objects, so the identity-keyed table still finds them. Every
 * method is static and shares only the graph and lists passed between them.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;

/**
 * 从一个种子与一份 {@link FollowPolicy} 构建 {@link DrillCursor} 的规划阶段。
 * 无状态。
 */
public final class DrillPlan {
    private DrillPlan() {}

    /**
     * Shorthand with no cycling and the wall clock from System.currentTimeMillis.
     */
    public static <I, R> DrillCursor<I, R> build(FollowPolicy<I, R> policy, I seed, DrillOrder order, int maxItems) {
        return build(policy, seed, order, maxItems, false, System::currentTimeMillis);
    }

    public static <I, R> DrillCursor<I, R> build(FollowPolicy<I, R> policy, I seed, DrillOrder order, int maxItems,
                                                  boolean cycle, LongSupplier clock) {
        RecipeGraph<I, R> g = RecipeGraph.build(policy, seed, maxItems);
        List<DrillCursor.Step<I, R>> steps = steps(g, policy, order);
        List<DrillCursor.Page<I, R>> pages = DrillCursor.pages(steps, cycle);
        Map<DrillCursor.Page<I, R>, List<R>> members = memberConsumers(steps, pages, policy.index());
        if (order == DrillOrder.SIMILARITY) pages = byMechanism(pages, policy.index());
        return new DrillCursor<I, R>(steps, pages, consumers(g, steps, policy.index()), members,
            g.truncated(), amounts(g, policy.index()), clock);
    }

    /**
     * 每个首变体物品不是步入口的页：收集同一步中其它物品的变体里、以本页物品（按 key）为输入的配方。
     * 无变体或属步入口的页不入表。
     */
    static <I, R> Map<DrillCursor.Page<I, R>, List<R>> memberConsumers(
            List<DrillCursor.Step<I, R>> steps, List<DrillCursor.Page<I, R>> pages, RecipeIndex<I, R> index) {
        // Keyed by page identity, so lookups must use the very Page objects held in pages.
        Map<DrillCursor.Page<I, R>, List<R>> out = new IdentityHashMap<>();
        for (DrillCursor.Page<I, R> p : pages) {
            if (p.variants.isEmpty()) continue;
            DrillCursor.Step<I, R> st = steps.get(p.step);
            I item = p.variants.get(0).item;
            // A page led by the step's entry item gets no entry; only pages of other members are
            // listed.
            if (item == st.entry) continue;
            Object key = index.key(item);
            List<R> cs = new ArrayList<>();
            for (DrillCursor.Variant<I, R> v : st.variants) {
                // Variants of the page's own item are left out, so the list holds only recipes of
                // other members that consume it.
                if (v.item == item) continue;
                for (I in : index.inputs(v.recipe)) {
                    // Inputs are matched by index.key, so distinct instances of the same item
                    // match. The break adds a recipe once even when it takes the item in several
                    // slots.
                    if (in != null && key.equals(index.key(in))) { cs.add(v.recipe); break; }
                }
            }
            out.put(p, cs);
        }
        return out;
    }

    /**
     * 按首变体配方的类别分组：组序按首次出现，组内保持原序。
     * 无变体的页沿用前一页的类别；无类别归入空名组。仅 SIMILARITY 用。
     */
    static <I, R> List<DrillCursor.Page<I, R>> byMechanism(List<DrillCursor.Page<I, R>> pages,
                                                            RecipeIndex<I, R> index) {
        Map<String, List<DrillCursor.Page<I, R>>> groups = new LinkedHashMap<>();
        String last = null;
        for (DrillCursor.Page<I, R> p : pages) {
            // A page without variants inherits the previous page's category. If the very first
            // page is empty, last is still null and the page lands in the "" group. Example:
            // categories A, B, none, A give groups A:[p0,p3] and B:[p1,p2], so the output is p0,
            // p3, p1, p2.
            String cat = p.variants.isEmpty() ? last : index.category(p.variants.get(0).recipe);
            if (cat == null) cat = "";
            last = cat;
            List<DrillCursor.Page<I, R>> g = groups.get(cat);
            if (g == null) groups.put(cat, g = new ArrayList<>());
            g.add(p);
        }
        List<DrillCursor.Page<I, R>> out = new ArrayList<>(pages.size());
        for (List<DrillCursor.Page<I, R>> g : groups.values()) out.addAll(g);
        return out;
    }

    /** 每步的消费者：其它步的变体中，以本步所在分量的物品为输入的配方。 */
    static <I, R> List<List<R>> consumers(RecipeGraph<I, R> g, List<DrillCursor.Step<I, R>> steps,
                                          RecipeIndex<I, R> index) {
        // Maps each item key to its node index so step entries and recipe inputs can be found by
        // key rather than by identity.
        Map<Object, Integer> node = new HashMap<>();
        for (int v = 0; v < g.size(); v++) node.put(index.key(g.items.get(v)), v);
        // sccStep[c] is the step whose entry lies in component c, or -1 if no step entered that
        // component.
        int[] sccStep = new int[g.sccCount]; Arrays.fill(sccStep, -1);
        for (int t = 0; t < steps.size(); t++) {
            Integer v = node.get(index.key(steps.get(t).entry));
            if (v != null) sccStep[g.scc[v]] = t;
        }
        List<List<R>> out = new ArrayList<>(steps.size());
        for (int t = 0; t < steps.size(); t++) out.add(new ArrayList<>());
        for (int t = 0; t < steps.size(); t++) {
            for (DrillCursor.Variant<I, R> v : steps.get(t).variants) {
                for (I in : index.inputs(v.recipe)) {
                    Integer w = in == null ? null : node.get(index.key(in));
                    if (w == null) continue;
                    int st = sccStep[g.scc[w]];
                    // Inputs in components without a step, or in this step's own component, add
                    // nothing.
                    if (st < 0 || st == t) continue;
                    List<R> cs = out.get(st);
                    // Only the last added recipe is checked, so one recipe that feeds the same
                    // step through several inputs is added once in a row.
                    if (cs.isEmpty() || cs.get(cs.size() - 1) != v.recipe) cs.add(v.recipe);
                }
            }
        }
        return out;
    }

    // parent 的首个消耗 child 的配方：返回 {消耗 child 的总量, 该配方产出数}。
    static <I, R> DrillCursor.Amounts<I> amounts(RecipeGraph<I, R> g, RecipeIndex<I, R> index) {
        // Identity map from item object to node index; parent and child must be the exact
        // instances held in g.items.
        Map<I, Integer> ids = new IdentityHashMap<>();
        for (int v = 0; v < g.size(); v++) ids.put(g.items.get(v), v);
        // For a parent and child, scans the parent's recipes in order and answers with the first
        // one that consumes the child.
        return (parent, child) -> {
            Integer pv = ids.get(parent), cv = ids.get(child);
            if (pv == null || cv == null) return null;
            List<R> rs = g.recipes.get(pv); List<int[]> ins = g.inputs.get(pv);
            for (int k = 0; k < rs.size(); k++) {
                long n = 0; int[] e = ins.get(k); List<I> stacks = null;
                // Every input slot of recipe k that refers to the child is summed. Example: the
                // child in slots 0 and 2 with amounts 2 and 3 gives n = 5 and the result {5,
                // made}.
                for (int s = 0; s < e.length; s++) if (e[s] == cv) {
                    // index.inputs is fetched only once a slot matches. Slot s of e is read
                    // against element s of that list, so the two must line up.
                    if (stacks == null) stacks = index.inputs(rs.get(k));
                    n += index.amount(stacks.get(s));   // 逐输入槽累计该边消耗量
                }
                // A recipe whose matching amounts total zero is skipped and the search goes on.
                if (n > 0) return new long[]{n, index.made(rs.get(k))};
            }
            return null;   // parent 没有消耗 child 的配方
        };
    }

    /**
     * 从种子起沿输入方向逐个展开强连通分量，生成步骤；DFS 时深度优先，其余按广度优先。
     * 方向性见 {@link #children}。
     */
    static <I, R> List<DrillCursor.Step<I, R>> steps(RecipeGraph<I, R> g, FollowPolicy<I, R> policy,
                                                     DrillOrder order) {
        int n = g.size();

        // members[c] lists the nodes of component c in ascending node order.
        List<List<Integer>> members = new ArrayList<>(g.sccCount);
        for (int i = 0; i < g.sccCount; i++) members.add(new ArrayList<>());
        for (int v = 0; v < n; v++) members.get(g.scc[v]).add(v);

        List<List<DrillCursor.Variant<I, R>>> variants = new ArrayList<>(g.sccCount);
        for (int i = 0; i < g.sccCount; i++) variants.add(null);
        // claimed marks components already given a step, so each component becomes at most one
        // step.
        boolean[] claimed = new boolean[g.sccCount];
        List<DrillCursor.Step<I, R>> steps = new ArrayList<>();

        // Node 0 is the seed. Its component is claimed first, and its variants begin with the
        // policy's locked recipes.
        int seedScc = g.scc[0];
        claimed[seedScc] = true;
        I seed = g.items.get(0);
        List<DrillCursor.Variant<I, R>> seedVariants = new ArrayList<>();
        for (R r : policy.locked(seed)) seedVariants.add(new DrillCursor.Variant<>(seed, r));
        for (DrillCursor.Variant<I, R> v
                : groupVariants(g, members.get(seedScc), 0, true)) {
            // Seed recipes accepted by policy.isBase are dropped from the grouped list; locked
            // ones added above stay.
            if (v.item == seed && policy.isBase(v.recipe)) continue;
            seedVariants.add(v);
        }
        variants.set(seedScc, seedVariants);

        Deque<Integer> work = new ArrayDeque<>();
        Map<Integer, int[]> from = new HashMap<>();   // 子入口物品 -> {来源 step, 经由的物品}
        work.add(0);
        while (!work.isEmpty()) {
            // DFS takes from the tail, so work acts as a stack; every other order takes from the
            // head, so it acts as a queue.
            int entry = order == DrillOrder.DFS ? work.pollLast() : work.pollFirst();
            int c = g.scc[entry];
            List<DrillCursor.Variant<I, R>> vs = variants.get(c);
            int[] f = from.get(entry);
            int stepIdx = steps.size();
            // A step reached from a parent records that parent's step index and the item it was
            // found through; the seed step has no link.
            steps.add(f == null ? new DrillCursor.Step<I, R>(g.items.get(entry), vs)
                                : new DrillCursor.Step<I, R>(g.items.get(entry), vs, f[0], g.items.get(f[1])));

            Map<Integer, Integer> via = new HashMap<>();
            // children claims the child components and fills in their variants as a side effect,
            // so later steps skip them.
            List<Integer> kids = children(g, members.get(c), entry, claimed, variants, members, via);
            for (int k : kids) from.put(k, new int[]{stepIdx, via.get(k)});
            // Siblings are ranked before queuing, so breadth-first order also visits them in rank
            // order.
            sortByRank(kids, g, policy);
            if (order != DrillOrder.DFS) {
                work.addAll(kids);
            } else {
                // 同辈逆序入栈，使排序最前的子分量先被取出
                for (int k = kids.size() - 1; k >= 0; k--) work.addLast(kids.get(k));
            }
        }
        return steps;
    }

    /**
     * 一个分量可展示的变体：输入全在分量外的配方、种子入口的全部配方，以及从入口 BFS
     * 通向有外部输入的成员的路径上的配方。
     */
    private static <I, R> List<DrillCursor.Variant<I, R>> groupVariants(
            RecipeGraph<I, R> g, List<Integer> members, int entry, boolean seed) {
        List<DrillCursor.Variant<I, R>> out = new ArrayList<>();
        // A single-member component skips the BFS and keeps path empty, so only its external-input
        // recipes qualify.
        CycleBfs bfs = members.size() == 1 ? null : cycleBfs(g, entry);
        List<Integer> order = bfs == null ? members : bfs.order;
        Set<Long> path = new HashSet<>();
        // For each cycle member with an external-input recipe, this walks parent edges back toward
        // the entry and marks each (consumer node, recipe index) pair. It stops at a pair already
        // marked, so shared prefixes are walked only once.
        if (bfs != null) for (int m : order) {
            if (!hasWayIn(g, m)) continue;
            for (int x = m; bfs.parent.containsKey(x); ) {
                int[] p = bfs.parent.get(x);
                if (!path.add(edge(p[0], p[1]))) break;
                x = p[0];
            }
        }
        for (int m : order) {
            List<R> rs = g.recipes.get(m);
            List<int[]> ins = g.inputs.get(m);
            // A recipe is kept if it belongs to the seed's entry, if none of its inputs lie on the
            // cycle, or if its edge was marked. Only nodes the BFS reached from the entry are
            // visited.
            for (int k = 0; k < rs.size(); k++)
                if ((seed && m == entry) || external(g, m, ins.get(k)) || path.contains(edge(m, k)))
                    out.add(new DrillCursor.Variant<>(g.items.get(m), rs.get(k)));
        }
        return out;
    }

    /**
     * Puts node in the high 32 bits and recipe in the low 32. The recipe index is a loop counter
     * here and never negative, so the OR leaves the node bits intact.
     */
    private static long edge(int node, int recipe) { return ((long) node << 32) | recipe; }

    /**
     * Result of one cycleBfs run: the visit order and the parent edge of each reached member.
     */
    private static final class CycleBfs {
        final List<Integer> order = new ArrayList<>();
        final Map<Integer, int[]> parent = new HashMap<>();   // 可达物品 -> {消耗它的物品, 该物品的第几个配方}
    }

    /** 分量内沿输入边的 BFS：从入口起，记录访问序与父边。 */
    private static CycleBfs cycleBfs(RecipeGraph<?, ?> g, int entry) {
        CycleBfs b = new CycleBfs();
        Set<Integer> seen = new HashSet<>();
        Deque<Integer> q = new ArrayDeque<Integer>();
        q.add(entry); seen.add(entry);
        while (!q.isEmpty()) {
            int u = q.poll(); b.order.add(u);
            List<int[]> ins = g.inputs.get(u);
            for (int k = 0; k < ins.size(); k++) for (int w : ins.get(k))
                if (w >= 0 && g.sameCycle(u, w) && seen.add(w)) { b.parent.put(w, new int[]{u, k}); q.add(w); }
        }
        return b;
    }

    private static boolean hasWayIn(RecipeGraph<?, ?> g, int m) {
        // True when m has at least one recipe whose inputs all lie off its cycle.
        for (int[] e : g.inputs.get(m)) if (external(g, m, e)) return true;
        return false;
    }

    private static boolean external(RecipeGraph<?, ?> g, int node, int[] ins) {
        // A recipe with no inputs, or with only negative indices, also counts as external.
        for (int w : ins) if (w >= 0 && g.sameCycle(node, w)) return false;
        return true;
    }

    /**
     * 子分量：本步已展示配方的输入所在、尚未认领且有可展示变体的分量，按遇到顺序认领。
     * {@code via} 记下每个子入口是经由本分量哪个物品找到的。
     */
    private static <I, R> List<Integer> children(
            RecipeGraph<I, R> g, List<Integer> groupMembers, int entry,
            boolean[] claimed, List<List<DrillCursor.Variant<I, R>>> variants,
            List<List<Integer>> members, Map<Integer, Integer> via) {
        int c = g.scc[entry];
        // Every recipe of node 0 counts as shown, matching the seed rule in groupVariants.
        boolean seed = entry == 0;
        // 本步变体的配方集，只沿这些配方的输入找子分量
        Set<R> shownRecipes = Collections.newSetFromMap(new IdentityHashMap<>());
        for (DrillCursor.Variant<I, R> v : variants.get(c)) shownRecipes.add(v.recipe);
        List<Integer> kids = new ArrayList<>();
        // Cycle members are visited in BFS order from the entry, so child components are claimed
        // in that encounter order.
        for (int m : groupMembers.size() == 1 ? groupMembers : cycleBfs(g, entry).order) {
            List<int[]> ins = g.inputs.get(m);
            List<R> rs = g.recipes.get(m);
            for (int k = 0; k < ins.size(); k++) {
                int[] e = ins.get(k);
                boolean shown = (seed && m == 0) || shownRecipes.contains(rs.get(k));
                if (!shown) continue;
                for (int w : e) {
                    if (w < 0) continue;
                    int wc = g.scc[w];
                    if (wc == c || claimed[wc]) continue;
                    // Variants of a component are computed once, with the first input found into
                    // it as its entry.
                    if (variants.get(wc) == null)
                        variants.set(wc, groupVariants(g, members.get(wc), w, false));
                    if (variants.get(wc).isEmpty()) continue;   // 无可展示变体的分量不成一步
                    // Claiming here keeps any later sibling or step from adopting the same
                    // component.
                    claimed[wc] = true;
                    // via records m, the member whose recipe led to w.
                    kids.add(w); via.put(w, m);
                }
            }
        }
        return kids;
    }

    /** 按 policy.rank 就地稳定排序同辈。 */
    private static <I, R> void sortByRank(List<Integer> kids, RecipeGraph<I, R> g, FollowPolicy<I, R> policy) {
        if (kids.size() < 2) return;
        // Ranks are fetched once per kid rather than on every comparison.
        Map<Integer, Integer> rank = new HashMap<>();
        for (int k : kids) rank.put(k, policy.rank(g.items.get(k)));
        // Collections.sort is stable, so kids of equal rank keep the order in which children found
        // them.
        Collections.sort(kids, (a, b) -> Integer.compare(rank.get(a), rank.get(b)));
    }
}
