/*
 * Adapts vanilla recipes to the RecipeViewer interface for the recipe types listed in STATIONS.
 * Recipes come from whichever source source() picks and become VRecipe records through the two
 * of() overloads. They are then indexed by result item in a lazily built map, which stamp()
 * discards whenever the source object changes. A second half reads the live recipe-book screen,
 * pairing each visible button with its resolved recipe as a Shown layout that the layout methods
 * take apart.
 */
package net.pelsator.anrro.neo.viewer.vanilla;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.NeoRecipe;
import net.pelsator.anrro.neo.NeoRecipes;
import net.pelsator.anrro.neo.viewer.RecipeViewer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The vanilla recipe viewer. Recipes come from what is live: a singleplayer host's {@code RecipeManager},
 * else the recipes the server synced, else the vanilla recipe-book rows for the joined client.
 */
public final class VanillaViewer implements RecipeViewer {
    /**
     * Holds both the recipe types this viewer hosts and each type's station item; of(RecipeHolder)
     * drops any type missing here.
     */
    private static final Map<RecipeType<?>, Item> STATIONS = new IdentityHashMap<>();

    static {
        STATIONS.put(RecipeType.CRAFTING, Items.CRAFTING_TABLE);
        STATIONS.put(RecipeType.SMELTING, Items.FURNACE);
        STATIONS.put(RecipeType.BLASTING, Items.BLAST_FURNACE);
        STATIONS.put(RecipeType.SMOKING, Items.SMOKER);
        STATIONS.put(RecipeType.CAMPFIRE_COOKING, Items.CAMPFIRE);
        STATIONS.put(RecipeType.STONECUTTING, Items.STONECUTTER);
        STATIONS.put(RecipeType.SMITHING, Items.SMITHING_TABLE);
    }

    /** One recipe: its display, its type, its mod namespace, and the server recipe (null when not known). */
    record VRecipe(RecipeDisplay display, RecipeType<?> type, String mod, net.minecraft.world.item.crafting.Recipe<?> recipe) {
    }

    @Override public String name() {
        return "Vanilla";
    }

    /** Ready once a world is loaded; the recipe source is built lazily against it below. */
    @Override public boolean ready() {
        return Minecraft.getInstance().level != null;
    }

    /**
     * Recipes keyed by result item; null means index() rebuilds on its next call, which stamp()
     * forces by clearing it when the source changes.
     */
    private volatile Map<Item, List<VRecipe>> byOutput;
    private volatile long stamp;
    /**
     * Written by the listeners registered in the instance initializer below, so each VanillaViewer
     * instance adds its own pair of listeners to the event bus.
     */
    private volatile net.minecraft.world.item.crafting.RecipeMap received;
    {
        // Capture the recipes the server synced (the multiplayer source).
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.RecipesReceivedEvent e) ->
                received = e.getRecipeMap());
        // On joining a world, drop the previous server's synced recipes so a stale map can't leak
        // across servers.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn e) ->
                received = null);
    }
    /**
     * The last source object stamp() saw; it is compared by reference, so any new map or list
     * object counts as a change even if its contents match.
     */
    private Object source;

    /** A changed recipe source drops the index and bumps the stamp. */
    @Override public long stamp() {
        // Calling stamp() is what detects a change; index() does not check the source itself, so a
        // caller that skips stamp() keeps reading the old index.
        Object now = source();
        if (now != source) {
            source = now;
            byOutput = null;
            stamp += 1L;
        }
        // Example: with stamp 3, a switch from a synced map to the host's map drops byOutput and
        // returns 4; a repeat call with the same source returns 4 again.
        return stamp;
    }

    /**
     * Returns, in priority order, a RecipeMap (host or synced) or the recipe book's collection
     * list, or null when no level or player is available.
     */
    private Object source() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        // Singleplayer host: the server's authoritative recipes + display ids.
        net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) return server.getRecipeManager().recipeMap();
        // Multiplayer: the recipes the server synced, captured by RecipesReceivedEvent. A RecipeMap feeds
        // the same of()/index() path as the singleplayer one.
        net.minecraft.world.item.crafting.RecipeMap r = received;
        // A synced map with no recipes falls through to the recipe book rather than producing an
        // empty index.
        if (r != null && !r.values().isEmpty()) return r;
        // Last resort: the joined client's recipe book.
        return mc.player == null ? null : mc.player.getRecipeBook().getCollections();
    }

    /**
     * Stacks of one item with different non-ignored components get different subtype keys.
     */
    @Override public String subtype(ItemStack s) {
        return NbtSubtype.of(s);
    }

    /**
     * Resolution context for slot displays, built from the client level; it is null when no world
     * is loaded, which callers treat as nothing to resolve.
     */
    private static ContextMap context() {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        return level == null ? null : SlotDisplayContext.fromLevel(level);
    }

    /**
     * Resolves the display's first result stack; a missing level, a null result or any exception
     * during resolution yields ItemStack.EMPTY, so callers need only an isEmpty check.
     */
    static ItemStack result(VRecipe r) {
        try {
            ContextMap c = context();
            var s = c == null ? ItemStack.EMPTY : r.display().result().resolveForFirstStack(c);
            return s == null ? ItemStack.EMPTY : s;
        } catch (Throwable t) {
            return ItemStack.EMPTY;
        }
    }

    /** The recipe type a display crafts in, by the station shown (vanilla recipe-book rows carry no type). */
    private static RecipeType<?> typeOf(RecipeDisplay d) {
        // Station match comes first and the display-class checks only apply when none matched, so
        // a furnace-style display whose station resolves to a blast furnace maps to BLASTING.
        ContextMap c = context();
        ItemStack st = c == null ? ItemStack.EMPTY : d.craftingStation().resolveForFirstStack(c);
        for (var e : STATIONS.entrySet()) if (st.is(e.getValue())) return e.getKey();
        if (d instanceof ShapedCraftingRecipeDisplay || d instanceof ShapelessCraftingRecipeDisplay) return RecipeType.CRAFTING;
        if (d instanceof net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay) return RecipeType.SMELTING;
        if (d instanceof net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay) return RecipeType.STONECUTTING;
        if (d instanceof net.minecraft.world.item.crafting.display.SmithingRecipeDisplay) return RecipeType.SMITHING;
        return null;
    }

    /**
     * Skips special recipes and unhosted types, keeps only the recipe's first display, and takes
     * the mod from the recipe id's namespace.
     */
    private static VRecipe of(RecipeHolder<?> h) {
        net.minecraft.world.item.crafting.Recipe<?> r = h.value();
        if (r.isSpecial() || !STATIONS.containsKey(r.getType())) return null;
        List<RecipeDisplay> ds = r.display();
        if (ds.isEmpty()) return null;
        return new VRecipe(ds.get(0), r.getType(), h.id().identifier().getNamespace(), r);
    }

    /** A client display entry → a recipe, resolving its server recipe when hosting singleplayer. */
    static VRecipe of(RecipeDisplayEntry e) {
        net.minecraft.client.server.IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server != null) {
            // On a singleplayer host the entry id maps back to its server recipe, whose type,
            // namespace and recipe are kept while the client entry's display is used.
            RecipeManager.ServerDisplayInfo info = server.getRecipeManager().getRecipeFromDisplay(e.id());
            if (info != null) {
                VRecipe r = VanillaViewer.of(info.parent());
                if (r != null) return new VRecipe(e.display(), r.type(), r.mod(), r.recipe());
            }
        }
        // Without a server recipe the type is inferred from the display and the mod from the
        // result item's registry namespace, defaulting to minecraft when the result resolves
        // empty.
        RecipeType<?> type = typeOf(e.display());
        if (type == null) return null; // a vanilla category we don't host
        VRecipe r = new VRecipe(e.display(), type, "minecraft", null);
        ItemStack out = result(r);
        String mod = out.isEmpty() ? "minecraft" : net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(out.getItem()).getNamespace();
        return new VRecipe(e.display(), type, mod, null);
    }

    /**
     * Rebuilds from source() on first use after a reset: RecipeMap holders go through
     * of(RecipeHolder) and recipe-book collections through of(RecipeDisplayEntry), and null
     * conversions are skipped.
     */
    private Map<Item, List<VRecipe>> index() {
        Map<Item, List<VRecipe>> m = byOutput;
        if (m != null) return m;
        m = new HashMap<>();
        Object src = source();
        List<VRecipe> all = new ArrayList<>();
        if (src instanceof net.minecraft.world.item.crafting.RecipeMap map) {
            for (RecipeHolder<?> h : map.values()) {
                VRecipe r = of(h);
                if (r != null) all.add(r);
            }
        } else if (src instanceof List<?> collections) {
            for (Object c : collections) for (RecipeDisplayEntry e : ((net.minecraft.client.gui.screens.recipebook.RecipeCollection) c).getRecipes()) {
                VRecipe r = of(e);
                if (r != null) all.add(r);
            }
        }
        for (VRecipe r : all) {
            ItemStack out = result(r);
            // Recipes whose result resolves empty stay out of the index; the key is only the Item,
            // and finer matching is left to makes().
            if (!out.isEmpty()) m.computeIfAbsent(out.getItem(), k -> new ArrayList<>()).add(r);
        }
        byOutput = m;
        return m;
    }

    /**
     * True when the recipe's resolved result and the requested stack count as the same item under
     * NeoRecipes.INDEX.sameItem.
     */
    private static boolean makes(VRecipe r, ItemStack out) {
        return NeoRecipes.INDEX.sameItem(result(r), out);
    }

    @Override public List<Object> categories(ItemStack out) {
        // Distinct recipe types, in index order, of this item's recipes that pass makes();
        // duplicates are dropped by list containment.
        List<Object> res = new ArrayList<>();
        for (VRecipe r : index().getOrDefault(out.getItem(), List.of()))
            if (!res.contains(r.type()) && makes(r, out)) res.add(r.type());
        return res;
    }

    @Override public String uid(Object category) {
        Identifier id = BuiltInRegistries.RECIPE_TYPE.getKey((RecipeType<?>) category);
        return id == null ? String.valueOf(category) : id.toString();
    }

    @Override public List<Object> recipes(Object category, ItemStack out) {
        List<Object> res = new ArrayList<>();
        for (VRecipe r : index().getOrDefault(out.getItem(), List.of()))
            if (r.type() == category && makes(r, out)) res.add(r);
        return res;
    }

    /**
     * Gives one list of candidate stacks per ingredient slot, with smithing ordered template,
     * base, addition; unknown display kinds give no slots, and without a level each slot is empty.
     */
    static List<List<ItemStack>> inputs(RecipeDisplay d) {
        List<SlotDisplay> slots;
        if (d instanceof ShapedCraftingRecipeDisplay s) slots = s.ingredients();
        else if (d instanceof ShapelessCraftingRecipeDisplay s) slots = s.ingredients();
        else if (d instanceof net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay f) slots = List.of(f.ingredient());
        else if (d instanceof net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay s) slots = List.of(s.input());
        else if (d instanceof net.minecraft.world.item.crafting.display.SmithingRecipeDisplay s) slots = List.of(s.template(), s.base(), s.addition());
        else slots = List.of();
        ContextMap c = context();
        List<List<ItemStack>> out = new ArrayList<>();
        for (SlotDisplay s : slots) out.add(c == null ? List.of() : s.resolveForStacks(c));
        return out;
    }

    @Override public RecipeViewer.Raw read(Object category, Object recipe, ItemStack out) {
        VRecipe r = (VRecipe) recipe;
        ItemStack made = result(r);
        // A recipe whose result no longer resolves yields null instead of a Raw.
        if (made.isEmpty()) return null;
        boolean grid = r.display() instanceof ShapedCraftingRecipeDisplay || r.display() instanceof ShapelessCraftingRecipeDisplay;
        return new RecipeViewer.Raw(category, uid(category), r.mod(), r, grid, List.of(List.of(made)), inputs(r.display()), List::of);
    }

    @Override public Object backing(Object recipe) {
        // Prefers the server recipe, known only from a RecipeMap or a singleplayer lookup, and
        // falls back to the display; non-VRecipe objects pass through unchanged.
        if (recipe instanceof VRecipe r) return r.recipe() != null ? r.recipe() : r.display();
        return recipe;
    }

    @Override public RecipeView<ItemStack> view(NeoRecipe r) {
        VRecipe v = (VRecipe) r.recipe;
        // A type without a station gets an empty station stack rather than null.
        Item station = STATIONS.get(v.type());
        return new VanillaView(v, station == null ? ItemStack.EMPTY : new ItemStack(station));
    }

    // — recipe-screen pane —

    @Override public String title(Object category) {
        // From the registry path, minecraft:campfire_cooking becomes Campfire Cooking; with no
        // colon indexOf gives -1, so the whole string is used, and empty pieces are skipped.
        String path = uid(category);
        path = path.substring(path.indexOf(':') + 1);
        StringBuilder b = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    @Override public java.util.Set<String> catalystOf(ItemStack block) {
        java.util.Set<String> s = new java.util.HashSet<>();
        for (var e : STATIONS.entrySet()) if (block.is(e.getValue())) s.add(uid(e.getKey()));
        return s;
    }

    /** The recipe types whose ingredients can be transferred into the given menu. */
    @Override public java.util.Set<String> transferInto(net.minecraft.world.inventory.AbstractContainerMenu menu) {
        java.util.Set<String> s = new java.util.HashSet<>();
        if (menu instanceof net.minecraft.world.inventory.RecipeBookMenu b) {
            // Only these four recipe-book types map to a transferable recipe type; any other book
            // type leaves the set empty.
            switch (b.getRecipeBookType()) {
                case CRAFTING -> s.add(uid(RecipeType.CRAFTING));
                case FURNACE -> s.add(uid(RecipeType.SMELTING));
                case BLAST_FURNACE -> s.add(uid(RecipeType.BLASTING));
                case SMOKER -> s.add(uid(RecipeType.SMOKING));
                default -> {
                }
            }
        } else if (menu instanceof net.minecraft.world.inventory.StonecutterMenu) {
            s.add(uid(RecipeType.STONECUTTING));
        } else if (menu instanceof net.minecraft.world.inventory.SmithingMenu) {
            s.add(uid(RecipeType.SMITHING));
        }
        return s;
    }

    @Override public Map<String, List<ItemStack>> catalysts() {
        Map<String, List<ItemStack>> out = new HashMap<>();
        for (var e : STATIONS.entrySet()) {
            out.put(uid(e.getKey()), List.of(new ItemStack(e.getValue())));
        }
        return out;
    }

    @Override public RecipeViewer.Icon icon(String uid) {
        for (var e : STATIONS.entrySet()) if (uid(e.getKey()).equals(uid)) {
            ItemStack s = new ItemStack(e.getValue());
            return (g, x, y) -> g.item(s, x, y);
        }
        return null;
    }

    // — recipe-book layouts —

    private static net.minecraft.client.gui.screens.recipebook.RecipeBookComponent<?> book(net.minecraft.client.gui.screens.Screen s) {
        // Reaches the screen's recipe-book component through a mixin accessor; any other screen
        // gives null, which each caller here checks.
        return s instanceof net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen<?> b ? ((net.pelsator.anrro.neo.mixin.RecipeBookScreenAccess) b).anrro$book() : null;
    }

    @Override public boolean searchFocused() {
        var b = book(Minecraft.getInstance().gui.screen());
        if (b == null) return false;
        var search = ((net.pelsator.anrro.neo.mixin.RecipeBookComponentAccess) b).anrro$search();
        return search != null && search.isFocused();
    }

    @Override public boolean showRecipes(ItemStack item) {
        return false;
    }

    @Override public boolean recipeScreen(net.minecraft.client.gui.screens.Screen s) {
        var b = book(s);
        return b != null && b.isVisible();
    }

    /** One laid-out recipe: the live recipe-book button plus the recipe it renders. */
    record Shown(net.minecraft.client.gui.screens.recipebook.RecipeButton button, VRecipe recipe) {
    }

    /** Display-entry identity → resolved recipe, so each entry's server recipe is looked up at most once. */
    private final Map<RecipeDisplayEntry, VRecipe> entries = new IdentityHashMap<>();

    /**
     * Pairs each visible page button that has a collection with the entry whose id matches the
     * button's current recipe; the first match ends the inner loop, and unresolved entries add
     * nothing.
     */
    @Override public List<Object> shown(net.minecraft.client.gui.screens.Screen s) {
        List<Object> out = new ArrayList<>();
        var b = book(s);
        if (b == null) return out;
        for (var btn : ((net.pelsator.anrro.neo.mixin.RecipeBookPageAccess) ((net.pelsator.anrro.neo.mixin.RecipeBookComponentAccess) b).anrro$page()).anrro$buttons()) {
            if (!btn.visible || btn.getCollection() == null) continue;
            net.minecraft.world.item.crafting.display.RecipeDisplayId id = btn.getCurrentRecipe();
            for (RecipeDisplayEntry e : btn.getCollection().getRecipes()) {
                if (!e.id().equals(id)) continue;
                if (entries.size() > 4096) entries.clear(); // bound growth; entries re-resolve on demand
                // Keyed by entry identity, so one entry object resolves once until the cache
                // clears; computeIfAbsent stores no null result, so failed entries retry.
                VRecipe r = entries.computeIfAbsent(e, VanillaViewer::of);
                if (r != null) out.add(new Shown(btn, r));
                break;
            }
        }
        return out;
    }

    /**
     * The layout methods below expect objects produced by shown() and cast them directly to Shown.
     */
    @Override public Object category(Object layout) {
        return ((Shown) layout).recipe().type();
    }

    @Override public Object recipe(Object layout) {
        return ((Shown) layout).recipe();
    }

    @Override public ItemStack output(Object layout) {
        return result(((Shown) layout).recipe());
    }

    @Override public int[] box(Object layout) {
        var b = ((Shown) layout).button();
        return new int[]{b.getX(), b.getY(), b.getWidth(), b.getHeight()};
    }

    @Override public int[] goggleAt(Object layout) {
        var b = ((Shown) layout).button();
        // Anchors at the button's top edge near its right side: a button at x 10, y 40, width 25
        // gives 10 + 25 - 13 + 1 = 23 and 39.
        return new int[]{b.getX() + b.getWidth() - 13 + 1, b.getY() - 1};
    }

    @Override public boolean goggleOnHover() {
        return true;
    }

    @Override public boolean queueCard() {
        return false;
    }

    @Override public void taken(Object layout, List<int[]> out) {
    }

    @Override public int[] area(net.minecraft.client.gui.screens.Screen s) {
        return null;
    }

    /** Returns to the world by closing the screen. */
    @Override public void toWorld(net.minecraft.client.gui.screens.Screen s) {
        s.onClose();
    }
}
