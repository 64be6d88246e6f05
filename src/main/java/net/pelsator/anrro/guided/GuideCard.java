package net.pelsator.anrro.guided;

import java.util.List;
import java.util.Set;

import net.pelsator.anrro.client.KeyCap;
import net.pelsator.anrro.drill.Gfx;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeBox;
import net.pelsator.anrro.drill.RecipeView;

/**
 * Cached layout of the guide card for one step: measured by {@link #update} only when its inputs change, then
 * read by the draw passes.
 */
public final class GuideCard<I, R> {


    /** Recipes whose view turned out to be broken — these fall back to the plain slot grid. */
    final java.util.Set<R> broken = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Signature of the last build — an unchanged frame short-circuits on these checks. */
    private boolean built;
    private StepEngine.Step<I, R> forStep;
    private List<StepEngine.Crumb<I>> forChain;
    private int forSel;
    private int forRoom;
    private int forInventory;
    private List<String> forHint;
    private String forKey;
    private boolean forList;
    private int forQueue;

    /** The step this geometry describes. */
    StepEngine.Step<I, R> s;

    /** Measured card body size, and the full width including the hint. */
    int contentW, contentH, fullW;

    /** The hint lines, split at brackets so each bracketed word draws as a keycap: {@code hintSeg[i]} holds
     *  line {@code i}'s pieces, {@code hintKey[i][j]} whether piece {@code j} is a key, {@code hintX[i][j]} its
     *  x; {@code hintH} and {@code hintW} are the block's height and widest line. */
    String[][] hintSeg = new String[0][];
    boolean[][] hintKey = new boolean[0][];
    int[][] hintX = new int[0][];

    int hintH;
    int hintW;
    private List<String> hintsOf;

    /** Per-line icon, count text and whether the line has enough; the grid's columns, cell width and shown
     *  count. */
    Object[] icon = new Object[0];
    String[] text = new String[0];
    boolean[] enough = new boolean[0];
    int cols, cell, n;
    String more;

    /** The recipe view for a CRAFT step, or {@code null} to fall back to a plain slot grid. */
    RecipeView<I> view;

    /** Count labels over the recipe grid — empty without a view or for a single craft. */
    List<Amount> amounts = java.util.Collections.emptyList();

    int bodyW, bodyH;
    String num;
    int numW, plusW;
    /** The plan card's toggle key, its cap width and the width of its "!" mark. */
    String key;
    int kw, bangW;
    I catalyst, item;
    Object fuel;
    boolean fuelIcon;
    I glyph;
    boolean chain;
    /** The smelt countdown's height (0 while not waiting, or smelting untimed) — its own band under the
     *  header. */
    int cdH;

    private long cdSecs = -1;
    private String cdText = "";



    /** The smelt countdown text, rounded up to whole seconds and rebuilt only when the second changes. */
    String countdown(long leftMillis) {
        // Rounds up, so any partial second counts as a whole one: 60001 ms gives 61 s, and 3725000
        // ms gives "smelting 1:02:05". Minutes are zero-padded only when an hours part is shown.
        long secs = (leftMillis + 999L) / 1000L;
        // cdSecs starts at -1, so the first call always builds the text.
        if (secs != cdSecs) {
            cdSecs = secs;
            long h = secs / 3600L, m = secs / 60L % 60, s = secs % 60;
            cdText = "smelting " + (h > 0 ? h + ":" + (m < 10 ? "0" : "") : "") + m + ":" + (s < 10 ? "0" : "") + s;
        }
        return cdText;
    }

    /** The source chain, each crumb's icon and check mark, and the highlighted crumb. */
    List<StepEngine.Crumb<I>> crumbs = java.util.Collections.emptyList();

    Object[] crumbIcon = new Object[0];
    boolean[] crumbCheck = new boolean[0];
    int cur;

    /** Ellipsis width plus padding, used by {@link #window}. */
    int ellW;

    /** The chain's overflow window, memoised at the width last asked for. */
    private ChainWindow window;

    private int windowW = -1;

    /** Recipe-queue list: title, row cap and header height. */
    public static final String LIST_TITLE = "Recipe Queue";

    public static final int LIST_MAX = 8;
    public static final int LIST_HEAD = 12;

    /** Each row's icon, name, {@code ×count} and whether it is struck; {@link #listKeys} holds each row's key
     *  for {@link #listKeyAt}. */
    Object[] listIcon = new Object[0];

    String[] listName = new String[0];
    String[] listCount = new String[0];
    boolean[] listStruck = new boolean[0];
    private Object[] listKeys = new Object[0];
    int listN;
    int listHi = -1, listCountX, listW, listH;
    String listMore;
    int titleW;

    /** Whether the queue list is laid below a GATHER step. */
    boolean listShown;

    private boolean listBuilt;
    private int listFor;
    private String listKey;
    private int listStruckFor;

    public static final class Amount {

        public final int x, y, w;
        public final String text;
        public final boolean covers; // true when the slot takes more than one item
        Amount(int x, int y, int w, String text, boolean covers) {
            this.x = x; this.y = y; this.w = w; this.text = text; this.covers = covers;
        }
    }

    /** Lays out the queue list with nothing struck. */
    private void list(Gfx g, CardHost<I, R> host, ItemQueue<I> q, int rows) {
        list(g, host, q, rows, java.util.Collections.emptySet());
    }

    /** Measures up to {@code rows} queue rows, marking those whose key is in {@code struck}. */
    private void list(Gfx g, CardHost<I, R> host, ItemQueue<I> q, int rows, Set<Object> struck) {
        java.util.List<ItemQueue.Entry<I>> es = q.entries();
        ItemQueue.Entry<I> cur = q.current();
        // A negative row count is clamped to zero, and the row count never exceeds the number of
        // entries.
        listN = Math.min(es.size(), Math.max(0, rows));
        listIcon = new Object[listN];
        listName = new String[listN];
        listCount = new String[listN];
        listStruck = new boolean[listN];
        listKeys = new Object[listN];
        listHi = -1;

        int nameW = 0, countW = 0;
        for (int i = 0; i < listN; i++) {
            ItemQueue.Entry<I> e = es.get(i);
            listIcon[i] = host.displayable(e.item);
            listName[i] = host.name(e.item);
            listCount[i] = "\u00d7" + e.count;
            listStruck[i] = struck.contains(e.key);
            listKeys[i] = e.key;
            // The highlight is matched by key, and listHi stays -1 when the current entry is not
            // among the shown rows.
            if (cur != null && e.key.equals(cur.key)) listHi = i;
            nameW = Math.max(nameW, g.textWidth(listName[i]));
            countW = Math.max(countW, g.textWidth(listCount[i]));
        }
        // "+N" counts the entries cut off by the row cap, and is null when all of them fit.
        listMore = es.size() > listN ? "+" + (es.size() - listN) : null;
        titleW = g.textWidth(LIST_TITLE);
        // The count column starts after the 18-pixel icon, a 2-pixel gap, the widest name and a
        // 6-pixel gap.
        listCountX = CardDraw.ROW + 2 + nameW + 6;
        listW = Math.max(titleW + (listMore != null ? 4 + g.textWidth(listMore) : 0), listCountX + countW);
        listH = LIST_HEAD + listN * CardDraw.ROW;
    }

    /** The key of row {@code i}, or {@code null} outside the rows. */
    public Object listKeyAt(int i) {
        return i >= 0 && i < listKeys.length ? listKeys[i] : null;
    }

    /** {@link #updateList} with nothing struck. */
    public boolean updateList(Gfx g, CardHost<I, R> host, ItemQueue<I> q, String toggleKey) {
        return updateList(g, host, q, toggleKey, java.util.Collections.emptySet(), 0);
    }

    /** Rebuilds the standalone queue list when the queue, toggle key or struck set changed; returns whether it
     *  did. */
    public boolean updateList(Gfx g, CardHost<I, R> host, ItemQueue<I> q, String toggleKey,
            Set<Object> struck, int struckVersion) {
        if (listBuilt && q.version() == listFor && java.util.Objects.equals(toggleKey, listKey)
                && struckVersion == listStruckFor) {
            return false;
        }
        listBuilt = true;
        listFor = q.version();
        listKey = toggleKey;
        listStruckFor = struckVersion;
        // The list overwrote contentW, contentH and the hint that update's cached build relies on,
        // so the next update must re-measure.
        built = false;
        list(g, host, q, LIST_MAX, struck);
        contentW = listW;
        contentH = listH;
        // "H" is the default key, the same as the plan card uses when no toggle key is given.
        hint(g, java.util.Collections.singletonList("[" + (toggleKey == null ? "H" : toggleKey) + "] hide"));
        return true;
    }

    /** Measure the card only when one of those inputs changed; returns whether it rebuilt. [crafting] */
    public boolean update(Gfx g, CardHost<I, R> host, GuideTick<I, R> tick, StepEngine.Step<I, R> step,
            List<StepEngine.Crumb<I>> chain, int sel, int room, List<String> hint, String toggleKey, boolean list) {
        int inv = tick.inventoryVersion(), qv = tick.queue().version();
        // Step, chain and hint are compared by reference, so a new but equal list still rebuilds,
        // and a list changed in place is not noticed. Only the toggle key is compared by value.
        if (built && step == forStep && chain == forChain && sel == forSel && room == forRoom
                && hint == forHint && inv == forInventory && java.util.Objects.equals(toggleKey, forKey)
                && list == forList && qv == forQueue) {
            return false;
        }
        built = true;
        // build overwrites the same fields the standalone list uses (contentW, contentH, the hint
        // and the list rows), so the next updateList must rebuild.
        listBuilt = false;
        forList = list;
        forQueue = qv;
        forStep = step;
        forChain = chain;
        forSel = sel;
        forRoom = room;
        forHint = hint;
        forKey = toggleKey;
        forInventory = inv;
        build(g, host, tick, step, chain, sel, room, hint, toggleKey, list);
        return true;
    }

    /** Forces the next {@link #update} to re-measure. */
    void stale() { built = false; }

    /** Measures the card for {@code st} (called only from {@link #update}). */
    private void build(Gfx g, CardHost<I, R> host, GuideTick<I, R> tick, StepEngine.Step<I, R> st, List<StepEngine.Crumb<I>> ch,
            int sel, int room, List<String> hint, String toggleKey, boolean list) {
        this.s = st;
        // crumbs is set before the switch because gather reads it to decide whether the chain band
        // is shown.
        this.crumbs = ch;
        this.window = null;
        // The cached window depends on the crumbs and the current crumb, so it is dropped, and
        // windowW is reset so the next window call recomputes it.
        this.windowW = -1;

        int lines = st.lines.size();
        this.icon = new Object[lines];
        // craft, gather and take write text[i] for every line, so text is sized here, before the
        // switch.
        this.text = new String[lines];
        this.enough = new boolean[lines];
        for (int i = 0; i < lines; i++) {
            StepEngine.Line<I> l = st.lines.get(i);
            this.icon[i] = host.displayable(l.item);
            this.enough[i] = l.enough();
        }

        // The queue list sits below a GATHER step; it gets at most half the room, and the step gets what is left.
        this.listShown = list && st.kind == StepEngine.Kind.GATHER && !tick.queue().isEmpty();
        int section = 0;
        if (this.listShown) {
            int rows = room == java.lang.Integer.MAX_VALUE
                    ? LIST_MAX : Math.min(LIST_MAX, (room / 2 - GuideCard.LIST_HEAD - 8 - 1) / CardDraw.ROW);
            // At least one row is always shown, even when the room is too small.
            list(g, host, tick.queue(), Math.max(1, rows));
            // The 9 is the gap above the list. With 4 rows, listH = 12 + 72 = 84, so section = 93.
            section = 9 + listH;
        }

        switch (st.kind) {
            case CRAFT -> craft(g, host, st, tick.readyAt(st.key) > 0);
            // MAX_VALUE is passed through unchanged so that it still reads as unbounded rather
            // than as a large real height.
            case GATHER -> gather(g, host, st, room == java.lang.Integer.MAX_VALUE ? room : room - section);
            case TAKE -> take(g, host, st);
            default -> plan(g, host, st, toggleKey);
        }
        if (this.listShown) {
            this.contentW = java.lang.Math.max(this.contentW, this.listW);
            this.contentH += section;
        }

        // The hint is measured after the body and the list section because fullW is derived from
        // the final contentW.
        hint(g, hint);

        chain(g, host, tick, ch, sel);
    }

    /** Sizes a CRAFT step: the header with its count, fuel and waiting mark, the recipe grid or a plain slot
     *  grid, and the catalyst. [crafting] */
    private void craft(Gfx g, CardHost<I, R> host, StepEngine.Step<I, R> st, boolean timed) {
        cdH = (st.waiting && timed) ? 10 : 0;
        // A recipe whose view failed once falls back to the slot grid rather than being retried.
        view = broken.contains(st.recipe) ? null : host.view(st.recipe);
        amounts = amounts(g, view, st.crafts);
        // A non-negative left takes precedence over have/need.
        num = st.left >= 0 ? st.left + " left" : st.have + "/" + st.need;
        numW = g.textWidth(num);
        fuel = host.fuel(st.recipe);
        fuelIcon = fuel != null && host.fuelIcon(fuel);
        plusW = g.textWidth("+");
        int fuelW = fuel == null ? 0 : 4 + plusW + 1 + (fuelIcon ? 16 : g.textWidth("fuel"));
        int headW = 40 + numW + 4 + CardDraw.BAR_W + (st.waiting ? 15 : 0) + fuelW;

        int lines = st.lines.size();
        // With zero lines, cols is still 1, so the row division below never divides by zero.
        cols = Math.max(1, Math.min(lines, 6));
        for (int i = 0; i < lines; i++) {
            StepEngine.Line<I> l = st.lines.get(i);
            // A count is shown only for a line that is short and needs more than one. Otherwise
            // the entry is null.
            text[i] = (!l.enough() && l.need > 1) ? String.valueOf(l.need) : null;
        }
        bodyW = view != null ? RecipeBox.outer(view.width()) : cols * CardDraw.ROW;
        // Rows are rounded up: 7 lines in 6 columns give 2 rows, 36 pixels.
        bodyH = view != null ? RecipeBox.outer(view.height()) : ((lines + cols - 1) / cols) * CardDraw.ROW;

        // Only a non-empty catalyst from the view is drawn.
        I cat = view != null ? view.catalyst() : null;
        catalyst = cat != null && !host.isEmpty(cat) ? cat : null;
        item = host.displayable(st.item);
        contentW = Math.max(headW, bodyW);
        // The height is the header (18) plus the countdown band, a 4-pixel gap, the body and the
        // chain band.
        contentH = CardDraw.ROW + cdH + CardDraw.GAP + bodyH + CardDraw.CHAIN_H;
    }

    /** Count labels for each input slot of {@code view}, right-aligned in the slot; none for a single craft or
     *  without a view. [crafting] */
    public static <I> List<Amount> amounts(Gfx g, RecipeView<I> view, long crafts) {
        // A missing view or a single craft gives no labels.
        java.util.List<int[]> places = view != null && crafts > 1 ? view.inputPlaces() : null;
        if (places == null) return java.util.Collections.emptyList();
        java.util.List<Amount> out = new java.util.ArrayList<>();
        for (int[] p : places) {
            // Each slot's label is crafts times the slot's per-craft count, which is at least 1: 3
            // crafts of a 2-item slot give "6".
            String n = String.valueOf(crafts * java.lang.Math.max(1, p[2]));
            int w = g.textWidth(n);
            // The label is right-aligned so that it ends 1 pixel inside the 18-pixel slot. covers
            // marks slots that take more than one item.
            out.add(new Amount(p[0] + 18 + 1 - 2 - w, p[1] + 6 + 3, w, n, p[2] > 1));
        }
        return out;
    }

    /** Sizes a GATHER step: one cell per line with its have/need count, up to three per row, cut to the room
     *  with a "+N" tell. [crafting] */
    private void gather(Gfx g, CardHost<I, R> host, StepEngine.Step<I, R> st, int room) {
        // Cells are as wide as the widest have/need text, so icons and counts line up down every column.
        int numW = 0, lines = st.lines.size();
        for (int i = 0; i < lines; i++) {
            StepEngine.Line<I> l = st.lines.get(i);
            text[i] = l.have + "/" + l.need;
            numW = Math.max(numW, g.textWidth(text[i]));
        }
        // The cell holds the 18-pixel icon, the widest have/need text and an 8-pixel gap, so every
        // cell is the same width.
        cell = CardDraw.ROW + numW + 8;

        glyph = host.gatherIcon();
        cols = Math.max(1, Math.min(lines, 3));

        n = lines;
        chain = CrumbCheck.chainOn(st.kind) && !crumbs.isEmpty();
        if (room != java.lang.Integer.MAX_VALUE) {
            // The room left for cells excludes the 18-pixel header and the chain band when it is
            // shown.
            n = Dock.cellsShown(n, cols, room - CardDraw.ROW - (chain ? CardDraw.CHAIN_H : 0), CardDraw.ROW);
        }
        more = n < lines ? "+" + (lines - n) : null;

        // Rows count the shown cells plus the "+N" tell's own cell when anything is hidden.
        int cells = n < lines ? n + 1 : n;
        int rows = (cells + cols - 1) / cols;
        contentW = Math.max(CardDraw.ROW + 2 + g.textWidth("gather"), cols * cell);
        contentH = CardDraw.ROW + rows * CardDraw.ROW + (chain ? CardDraw.CHAIN_H : 0);
    }

    /** Sizes a TAKE step: one cell per line with its count, up to three per row. [crafting] */
    private void take(Gfx g, CardHost<I, R> host, StepEngine.Step<I, R> st) {
        int numW = 0, lines = st.lines.size();
        for (int i = 0; i < lines; i++) {
            text[i] = "\u00d7" + st.lines.get(i).need;
            numW = Math.max(numW, g.textWidth(text[i]));
        }
        cell = CardDraw.ROW + numW + 6;

        glyph = host.chestIcon();
        cols = Math.max(1, Math.min(lines, 3));
        int rows = (lines + cols - 1) / cols;
        contentW = Math.max(CardDraw.ROW + 2 + g.textWidth("take"), cols * cell);
        contentH = CardDraw.ROW + rows * CardDraw.ROW;
    }

    /** Sizes the plan card: the item, a "!" mark and the toggle key. [crafting] */
    private void plan(Gfx g, CardHost<I, R> host, StepEngine.Step<I, R> st, String toggleKey) {
        key = toggleKey == null ? "H" : toggleKey;
        kw = g.textWidth(key) - 1 + 6;
        bangW = g.textWidth("!");
        item = st.item != null ? host.displayable(st.item) : null;
        contentW = CardDraw.ROW + 2 + bangW + CardDraw.GAP + kw;
        contentH = CardDraw.ROW;
    }

    /** Re-measures the hint only when {@code hint} is a different list than last time. [crafting] */
    void hints(Gfx g, List<String> hint) {
        if (hint == hintsOf) return;
        hintsOf = hint;
        hint(g, hint);
    }

    /** Splits each hint line at its {@code [key]} brackets and measures the pieces. */
    private void hint(Gfx g, List<String> hint) {
        int lines = hint.size();
        hintSeg = new String[lines][];
        hintKey = new boolean[lines][];
        hintX = new int[lines][];
        int[] hw = new int[lines];
        java.util.List<String> seg = new java.util.ArrayList<>();
        java.util.List<Boolean> isKey = new java.util.ArrayList<>();
        java.util.List<Integer> xs = new java.util.ArrayList<>();
        for (int li = 0; li < lines; li++) {
            String line = hint.get(li);
            seg.clear();
            isKey.clear();
            xs.clear();
            int cx = 0;
            for (int i = 0; i < line.length();) {
                int open = line.indexOf('[', i);
                // A '[' with no later ']' is not a key, so the rest of the line, bracket included,
                // is kept as plain text.
                int close = open < 0 ? -1 : line.indexOf(']', open);
                String t = close < 0 ? line.substring(i) : line.substring(i, open);
                if (!t.isEmpty()) {
                    seg.add(t);
                    isKey.add(false);
                    xs.add(cx);
                    cx += g.textWidth(t);
                }
                if (close < 0) break;
                String k = line.substring(open + 1, close);
                seg.add(k);
                isKey.add(true);
                xs.add(cx);
                // Each keycap is followed by a 1-pixel gap. For "[H] hide", "H" is a key at x 0
                // and " hide" starts at the keycap's width + 1.
                cx += KeyCap.width(g, k, 9) + 1;
                i = close + 1;
            }
            hintSeg[li] = seg.toArray(new String[0]);
            hintKey[li] = new boolean[seg.size()];
            hintX[li] = new int[seg.size()];
            for (int k = 0; k < seg.size(); k++) {
                hintKey[li][k] = isKey.get(k);
                hintX[li][k] = xs.get(k);
            }
            hw[li] = cx;
        }
        // Each line is 10 pixels high, plus 2. An empty hint list gives height 2 and width 0.
        hintH = 2 + lines * CardDraw.HINT_LINE;
        hintW = 0;
        for (int w : hw) hintW = Math.max(hintW, w);
        fullW = ChainWindow.room(contentW, hw) + 6;
    }

    /** Resolves each crumb's icon and check mark, and picks the current crumb unless {@code sel} overrides it.
     *  [crafting] */
    private void chain(Gfx g, CardHost<I, R> host, GuideTick<I, R> tick, List<StepEngine.Crumb<I>> ch, int sel) {
        int k = ch.size();
        crumbIcon = new Object[k];
        crumbCheck = new boolean[k];
        cur = 0;
        for (int i = 0; i < k; i++) {
            StepEngine.Crumb<I> c = ch.get(i);
            crumbIcon[i] = c.item == null ? host.gatherIcon() : host.displayable(c.item);
            // A crumb without a key is checked against a have count of 0.
            crumbCheck[i] = CrumbCheck.shows(c.mark, i == k - 1, c.key == null ? 0 : tick.have(c.key));
            if (c.mark == StepEngine.Mark.CURRENT) cur = i;
        }
        // A non-negative sel overrides the crumb marked CURRENT. If no crumb is marked, cur stays
        // 0.
        if (sel >= 0) cur = sel;
        ellW = g.textWidth("\u2026") + 2;
    }

    /** The chain's overflow window for {@code maxW}, cached until the width changes, so the draw pass and the
     *  hit testing use the same one. [crafting] */
    ChainWindow window(int maxW) {
        // windowW starts at -1 and is reset by build, so the first call after a build always
        // computes the window.
        if (maxW != windowW) {
            window = ChainWindow.of(crumbs.size(), cur, CardDraw.CRUMB + CardDraw.CRUMB_SEP, CardDraw.CRUMB_SEP, ellW, maxW);
            windowW = maxW;
        }
        return window;
    }
}
