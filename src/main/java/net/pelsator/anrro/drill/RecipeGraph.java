/*
 * Builds a breadth-first graph of the items reachable from a seed through the recipes a policy
 * chooses to follow. It then groups the nodes into strongly connected components, so callers can
 * ask whether two item ids lie on a common cycle. Each newly met item goes through add, which
 * appends aligned entries to items, recipes and inputs, records the item's key and queues the
 * node. Polling a node fills in its recipes and an input-id array for each recipe. Once the queue
 * drains, tarjan numbers the components, and build returns only after that step.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

public final class RecipeGraph<I, R> {

    /**
     * items, recipes and inputs are parallel lists indexed by node id. inputs.get(n).get(j)[k] is
     * the node id of input k of recipe j of node n, or -1 for a null or dropped input.
     */
    final List<I> items = new ArrayList<>();
    final List<List<R>> recipes = new ArrayList<>();
    final List<List<int[]>> inputs = new ArrayList<>();

    /**
     * Component number per node id, filled by tarjan after the queue drains; nodes with the same
     * number reach each other through recipe inputs.
     */
    int[] scc;
    int sccCount;
    /**
     * Set once any non-null input was left out because the graph already held maxItems nodes.
     */
    boolean truncated;

    private RecipeGraph() {
    }

    public static <I, R> RecipeGraph<I, R> build(FollowPolicy<I, R> policy, I seed, int maxItems) {
        RecipeGraph<I, R> g = new RecipeGraph<>();
        RecipeIndex<I, R> index = policy.index();
        Map<Object, Integer> ids = new HashMap<>();
        Deque<Integer> queue = new ArrayDeque<>();
        g.add(seed, index, ids, queue);
        while (!queue.isEmpty()) {
            // Checked between nodes so an interrupted build thread stops with a
            // CancellationException instead of finishing the walk.
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            int n = queue.poll();
            List<R> rs = policy.follow(g.items.get(n));
            List<int[]> ins = new ArrayList<>(rs.size());
            for (R r : rs) {
                List<I> in = index.inputs(r);
                int[] e = new int[in.size()];
                for (int k = 0; k < e.length; k++) {
                    I it = in.get(k);
                    // Lookup goes through index.key, so distinct item objects with equal keys
                    // share one node.
                    Integer id = it == null ? null : ids.get(index.key(it));
                    if (id == null && it != null) {
                        // With maxItems 100 and 100 nodes, a new input gets -1 and truncated is
                        // set; the recipe keeps its slot but loses that edge.
                        if (g.items.size() < maxItems) {
                            id = g.add(it, index, ids, queue);
                        } else {
                            g.truncated = true;
                        }
                    }
                    e[k] = id == null ? -1 : id;
                }
                ins.add(e);
            }
            // Replaces the empty placeholders that add put in, keeping the recipe and input lists
            // aligned by position.
            g.recipes.set(n, rs);
            g.inputs.set(n, ins);
        }
        g.tarjan();
        return g;
    }

    /**
     * Uses the current size as the new id and adds empty placeholders, so the three lists stay the
     * same length; it also maps the key and queues the node for expansion.
     */
    private int add(I item, RecipeIndex<I, R> index, Map<Object, Integer> ids, Deque<Integer> queue) {
        int id = items.size();
        items.add(item);
        recipes.add(Collections.emptyList());
        inputs.add(Collections.emptyList());
        ids.put(index.key(item), id);
        queue.add(id);
        return id;
    }

    public int size() {
        return items.size();
    }

    public boolean truncated() {
        return truncated;
    }

    /**
     * Must be called after build, since it reads scc. A -1 id never matches, and two equal
     * non-negative ids always return true.
     */
    public boolean sameCycle(int a, int b) {
        return a >= 0 && b >= 0 && scc[a] == scc[b];
    }

    /**
     * Iterative Tarjan that treats each non-negative input id as an edge from v. For each depth,
     * fNode, fRec and fIn hold the node, its current recipe and its input position, standing in
     * for recursion so that long chains cannot overflow the call stack.
     */
    private void tarjan() {
        int n = items.size();
        scc = new int[n];
        int[] index = new int[n];
        int[] low = new int[n];
        boolean[] onStack = new boolean[n];
        Arrays.fill(index, -1);
        int[] stack = new int[n];
        int sp = 0, counter = 0;
        int[] fNode = new int[n];
        int[] fRec = new int[n];
        int[] fIn = new int[n];
        for (int root = 0; root < n; root++) {
            if (index[root] >= 0) continue;
            int fp = 0;
            fNode[0] = root; fRec[0] = 0; fIn[0] = 0;
            low[root] = index[root] = counter++;
            stack[sp++] = root;
            onStack[root] = true;
            while (fp >= 0) {
                int v = fNode[fp];
                List<int[]> rs = inputs.get(v);
                int w = -1;
                // Steps through the node's inputs flattened across recipes, skipping -1 entries
                // and moving to the next recipe when one array is used up.
                while (fRec[fp] < rs.size()) {
                    int[] e = rs.get(fRec[fp]);
                    if (fIn[fp] >= e.length) { fRec[fp]++; fIn[fp] = 0; continue; }
                    w = e[fIn[fp]++];
                    if (w >= 0) break;
                }
                // An edge was found: an unvisited target pushes a new frame, while a target still
                // on the stack lowers v's low link.
                if (w >= 0 && fRec[fp] < rs.size()) {
                    if (index[w] < 0) {
                        low[w] = index[w] = counter++;
                        stack[sp++] = w;
                        onStack[w] = true;
                        fp++;
                        fNode[fp] = w; fRec[fp] = 0; fIn[fp] = 0;
                    } else if (onStack[w]) {
                        low[v] = Math.min(low[v], index[w]);
                    }
                } else {
                    // No edges are left: if v roots a component, pop down to v and give each
                    // popped node the number sccCount. Then drop v's frame and pass its low link
                    // up to the parent.
                    if (low[v] == index[v]) {
                        int x;
                        do { x = stack[--sp]; onStack[x] = false; scc[x] = sccCount; } while (x != v);
                        sccCount++;
                    }
                    fp--;
                    if (fp >= 0) {
                        int p = fNode[fp];
                        low[p] = Math.min(low[p], low[v]);
                    }
                }
            }
        }
    }
}
