package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * Walks a prebuilt drill graph page by page, forward and back.
 *
 * <p>A page with several crafts cycles through them every {@link #CYCLE_MS} milliseconds until the
 * player settles on one.
 */
public final class DrillCursor<I, R> {

    public static final long CYCLE_MS = 1500L;

    /** One craft of a step: a recipe, and the item it crafts. */
    public static final class Variant<I, R> {
        public final I item;
        public final R recipe;

        public Variant(I item, R recipe) {
            this.item = item;
            this.recipe = recipe;
        }
    }

    /**
     * One entry and the crafts worth showing for it; a null list becomes empty. {@code parent} and
     * {@code via} link the entry back to the step it came from, for {@link #path}.
     */
    public static final class Step<I, R> {
        public final I entry;
        public final List<Variant<I, R>> variants;
        public final int parent;
        public final I via;

        public Step(I entry, List<Variant<I, R>> variants) {
            this(entry, variants, -1, null);
        }

        public Step(I entry, List<Variant<I, R>> variants, int parent, I via) {
            this.entry = entry;
            this.variants = variants != null ? variants : Collections.emptyList();
            this.parent = parent;
            this.via = via;
        }
    }

    /** One thing on screen: a step, and the crafts of it shown together. */
    public static final class Page<I, R> {
        public final int step;
        public final List<Variant<I, R>> variants;

        public Page(int step, List<Variant<I, R>> variants) {
            this.step = step;
            this.variants = variants;
        }
    }

    /** The pages for {@code steps}. With {@code cycle}, consecutive crafts of the same item share a
     *  page; otherwise every craft gets its own. A step with no crafts still gets an empty page. */
    public static <I, R> List<Page<I, R>> pages(List<Step<I, R>> steps, boolean cycle) {
        List<Page<I, R>> out = new ArrayList<>();
        for (int s = 0; s < steps.size(); s++) {
            List<Variant<I, R>> vs = steps.get(s).variants;
            if (vs.isEmpty()) {
                out.add(new Page<>(s, vs));
            } else {
                List<Variant<I, R>> cur = null;
                for (Variant<I, R> v : vs) {
                    // Items compare by identity, and only neighbouring variants group, so items a,
                    // a, b, a give pages [a, a], [b], [a]. Without cycle, each variant starts its
                    // own page.
                    if (!cycle || cur == null || cur.get(0).item != v.item) {
                        cur = new ArrayList<>();
                        out.add(new Page<>(s, cur));
                    }
                    cur.add(v);
                }
            }
        }
        return out;
    }

    /** Per-craft amounts between two neighbours on the path, {@code [0]} needed and {@code [1]}
     *  made per craft; null when unknown. Used by {@link #crumbs}. */
    public interface Amounts<I> {
        long[] of(I from, I to);
    }

    private final List<Step<I, R>> steps;
    private final List<Page<I, R>> pages;
    private final List<List<R>> consumers;
    private final Map<Page<I, R>, List<R>> memberConsumers;
    private final boolean truncated;
    private final Amounts<I> amounts;
    private final LongSupplier clock;

    /** Page and step of each variant's recipe, for the liveness checks. */
    private final Map<R, Integer> recipePage = new IdentityHashMap<>();
    private final Map<R, Integer> recipeStep = new IdentityHashMap<>();

    private int pi;
    /** Whether the place in the pages is reported by {@link #step}. */
    private boolean plan;

    private boolean hidden;
    private boolean atEnd;

    /** Which variant the reader settled on for each page; -1 while it still cycles. */
    private final int[] choice;
    private byte[] live;
    private byte[] livePage;

    /** A cursor without amounts: every crumb after the first carries 0. */
    public DrillCursor(List<Step<I, R>> steps, boolean truncated) {
        this(steps, truncated, (p, c) -> null);
    }

    public DrillCursor(List<Step<I, R>> steps, boolean truncated, Amounts<I> amounts) {
        // With no consumer lists, every step and page counts as live and no page is skipped.
        this(steps, pages(steps, false), null, null, truncated, amounts, System::currentTimeMillis);
    }

    public DrillCursor(List<Step<I, R>> steps, List<Page<I, R>> pages, List<List<R>> consumers,
            Map<Page<I, R>, List<R>> memberConsumers, boolean truncated, Amounts<I> amounts,
            LongSupplier clock) {
        this.steps = steps;
        this.pages = pages;
        this.consumers = consumers;
        this.memberConsumers = memberConsumers;
        this.truncated = truncated;
        this.amounts = amounts;
        this.clock = clock;
        this.choice = new int[pages.size()];
        Arrays.fill(choice, -1);
        // Keyed by recipe identity, so a recipe on several pages keeps the last page and step
        // seen.
        for (int p = 0; p < pages.size(); p++) {
            for (Variant<I, R> v : pages.get(p).variants) {
                recipePage.put(v.recipe, p);
                recipeStep.put(v.recipe, pages.get(p).step);
            }
        }
    }

    /** A one-step cursor over every recipe of {@code seed}. */
    public static <I, R> DrillCursor<I, R> single(I seed, List<R> recipes) {
        List<Variant<I, R>> vs = new ArrayList<>();
        for (R r : recipes) vs.add(new Variant<>(seed, r));
        return new DrillCursor<>(
                Collections.singletonList(new Step<>(seed, vs)), false);
    }

    /** A new cursor over the same pages, back at the start. */
    public DrillCursor<I, R> fresh() {
        DrillCursor<I, R> c =
                new DrillCursor<>(steps, pages, consumers, memberConsumers, truncated, amounts, clock);
        // Only the plan flag carries over; choices, place and liveness start fresh.
        c.plan = this.plan;
        return c;
    }

    /** Declares the pages real recipes, so the place in them may be counted to the player. */
    public DrillCursor<I, R> asPlan() {
        this.plan = true;
        return this;
    }

    /**
     * The player's place in the plan, as {@code {n, total}}; null when this is not a plan, the
     * cursor is hidden, or there are no pages.
     */
    public int[] step() {
        if (!plan || hidden || pages.isEmpty()) return null;
        // The count is one-based, so the third of five pages reports {3, 5}.
        return new int[] {pi + 1, pages.size()};
    }

    public boolean truncated() {
        return truncated;
    }

    /** Whether the cursor has moved past either end of the pages. */
    public boolean isHidden() {
        return hidden;
    }

    /** Whether any page has a craft to show. */
    public boolean hasRecipes() {
        for (Page<I, R> p : pages) if (!p.variants.isEmpty()) return true;
        return false;
    }

    private int shownIndex() {
        int n = pages.get(pi).variants.size();
        if (n <= 1) return 0;
        if (choice[pi] >= 0) return choice[pi];
        // The variant follows the clock, so every caller sees the same one at the same moment. At
        // 4600 ms with 2 variants, 4600 / 1500 = 3 and 3 % 2 = 1, giving the second.
        return (int) ((clock.getAsLong() / CYCLE_MS) % n);
    }

    private Variant<I, R> variant() {
        if (hidden || pages.isEmpty()) return null;
        List<Variant<I, R>> vs = pages.get(pi).variants;
        return vs.isEmpty() ? null : vs.get(shownIndex());
    }

    public R current() {
        Variant<I, R> v = variant();
        return v != null ? v.recipe : null;
    }

    /** The item of the shown variant, or the step's entry when the page has none. Null when there
     *  are no pages or the cursor ran past the end. */
    public I focus() {
        if (pages.isEmpty() || (hidden && atEnd)) return null;
        Variant<I, R> v = variant();
        return v != null ? v.item : steps.get(pages.get(pi).step).entry;
    }

    /** The chain from the root down to the focused item, oldest first. Each step's {@code via} item
     *  is spliced in where it differs from the parent's entry. */
    public List<I> path() {
        I f = focus();
        if (f == null) return Collections.emptyList();
        LinkedList<I> out = new LinkedList<>();
        Step<I, R> s = steps.get(pages.get(pi).step);
        // The shown variant's item is added below the step entry only when it is a different
        // instance.
        if (f != s.entry) out.addFirst(f);
        // The walk runs at most steps.size() + 1 rounds, so a parent chain that loops back on
        // itself still ends.
        for (int guard = 0; guard <= steps.size(); guard++) {
            out.addFirst(s.entry);
            // A negative or out-of-range parent marks the root.
            if (s.parent < 0 || s.parent >= steps.size()) break;
            Step<I, R> p = steps.get(s.parent);
            if (s.via != null && s.via != p.entry) out.addFirst(s.via);
            s = p;
        }
        return new ArrayList<>(out);
    }

    /**
     * {@link #path} with amounts: starting from one of the first item, each later item carries how
     * many of it are needed, worked down the chain; 0 once an amount is unknown.
     */
    public List<Crumb<I>> crumbs() {
        List<I> p = path();
        List<Crumb<I>> out = new ArrayList<>(p.size());
        long need = 1;
        for (int i = 0; i < p.size(); i++) {
            if (i > 0) {
                // Once an amount is unknown, amounts is no longer asked and every later crumb
                // stays 0.
                long[] l = need > 0 ? amounts.of(p.get(i - 1), p.get(i)) : null;
                // The craft count is rounded up, then multiplied by the per-craft need. With need
                // 5, made 2 and needed 3, ceil(5/2) = 3 crafts gives 9 items. A made count under 1
                // counts as 1.
                need = l == null || l[0] <= 0
                        ? 0
                        : (need + Math.max(1, l[1]) - 1) / Math.max(1, l[1]) * l[0];
            }
            // need starts at 1 only to seed the working; the first crumb itself reports 0.
            out.add(new Crumb<>(p.get(i), i == 0 ? 0 : need));
        }
        return out;
    }

    /** Whether this recipe is still allowed by its page's choice; true while the page has none. */
    private boolean active(R r) {
        Integer p = recipePage.get(r);
        if (p == null || choice[p] < 0) return true;
        // Recipes compare by identity, matching the keys of recipePage.
        return pages.get(p).variants.get(choice[p]).recipe == r;
    }

    /** Whether some consumer of a step is still active and live. A step with no consumers is live. */
    private boolean stepLive(int s) {
        if (consumers == null) return true;
        // This is a memo per step: 0 unknown, 1 being checked, 2 live, 3 dead. It is dropped on
        // every pick, since a choice can change any answer.
        if (live == null) live = new byte[steps.size()];
        if (live[s] >= 2) return live[s] == 2;
        if (live[s] == 1) return false; // on the stack: either dead or genuinely circular
        List<R> cs = consumers.get(s);
        boolean ok = cs.isEmpty();
        live[s] = 1;
        for (int i = 0; !ok && i < cs.size(); i++) {
            R r = cs.get(i);
            Integer rs = recipeStep.get(r);
            // A consumer recipe that sits on no page counts as live once active.
            ok = active(r) && (rs == null || stepLive(rs));
        }
        live[s] = (byte) (ok ? 2 : 3);
        return ok;
    }

    /** A page is live when its step is and, if its members have consumers, one of them is active
     *  and live. */
    private boolean pageLive(int p) {
        if (!stepLive(pages.get(p).step)) return false;
        List<R> cs = memberConsumers != null ? memberConsumers.get(pages.get(p)) : null;
        if (cs == null || cs.isEmpty()) return true;
        // This uses the same 0 to 3 memo as live, kept per page.
        if (livePage == null) livePage = new byte[pages.size()];
        if (livePage[p] >= 2) return livePage[p] == 2;
        if (livePage[p] == 1) return false;
        livePage[p] = 1;
        boolean ok = false;
        for (int i = 0; !ok && i < cs.size(); i++) {
            R r = cs.get(i);
            Integer rp = recipePage.get(r);
            ok = active(r) && (rp == null || pageLive(rp));
        }
        livePage[p] = (byte) (ok ? 2 : 3);
        return ok;
    }

    private void pick(int p, int c) {
        if (choice[p] == c) return;
        choice[p] = c;
        // Any change of choice can flip liveness anywhere, so both memos are rebuilt on next use.
        live = null;
        livePage = null;
    }

    private int nextLive(int from) {
        for (int p = Math.max(0, from); p < pages.size(); p++) if (pageLive(p)) return p;
        return -1;
    }

    private int prevLive(int from) {
        for (int p = Math.min(from, pages.size() - 1); p >= 0; p--) if (pageLive(p)) return p;
        return -1;
    }

    /**
     * Moves to the next live page, fixing the craft shown on the page left. Returns whether that
     * page had several crafts to choose from.
     */
    public boolean advance() {
        if (pages.isEmpty()) return false;
        if (hidden) {
            Arrays.fill(choice, -1); // starting over: every choice is reopened
            live = null;
            livePage = null;
            // When no page is live, the cursor still lands on page 0.
            pi = Math.max(0, nextLive(0));
            hidden = false;
            atEnd = false;
            return false;
        }
        boolean picked = pages.get(pi).variants.size() > 1;
        // This freezes the variant the clock is showing right now, so what the player saw is what
        // stays chosen.
        if (picked) pick(pi, shownIndex());
        int next = nextLive(pi + 1);
        if (next >= 0) pi = next;
        else { hidden = true; atEnd = true; }
        return picked;
    }

    public void back() {
        if (pages.isEmpty()) return;
        if (hidden) {
            int last = prevLive(pages.size() - 1);
            if (last < 0) return;
            // Re-entering from the end reopens that page's choice.
            pi = last;
            pick(pi, -1);
            hidden = false;
            atEnd = false;
            return;
        }
        int prev = prevLive(pi - 1);
        if (prev >= 0) {
            pi = prev;
            // Stepping back onto a page reopens its choice, so it cycles again and pages that
            // depend on it come back into play.
            pick(pi, -1);
        } else {
            // Unlike running off the end, focus() here still reports the current page's step
            // entry, since variant() is null while hidden.
            hidden = true; // climbed past the start
            atEnd = false;
        }
    }
}
