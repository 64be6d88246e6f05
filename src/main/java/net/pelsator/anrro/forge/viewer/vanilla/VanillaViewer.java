/*
 * Serves recipe lookups and recipe-book screen data from the client level's own recipes. A lazily
 * built map from output item to recipes backs categories and recipes. A recipe-update listener
 * clears that map and bumps stamp, so callers can tell the data changed. The STATIONS table ties
 * each vanilla recipe type to its station item and feeds view, catalystOf, catalysts and icon.
 * read turns recipes into neutral Raw records, which VanillaView then draws, while shown and its
 * companion methods wrap the recipe-book page's buttons in Shown records and read them back.
 */
package net.pelsator.anrro.forge.viewer.vanilla;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.ForgeRecipe;
import net.pelsator.anrro.forge.ForgeRecipes;
import net.pelsator.anrro.forge.mixin.RecipeBookComponentAccess;
import net.pelsator.anrro.forge.mixin.RecipeBookPageAccess;
import net.pelsator.anrro.forge.mixin.SmithingTransformRecipeAccess;
import net.pelsator.anrro.forge.viewer.RecipeViewer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.recipebook.RecipeButton;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;

/** The always-present fallback {@link RecipeViewer}, over the Minecraft recipes of the loaded client level. */
public final class VanillaViewer implements RecipeViewer {

  /** Station item for each vanilla crafting family. */
  private static final Map<RecipeType<?>, Item> STATIONS = new IdentityHashMap<>();
  static {
    // IdentityHashMap compares keys by reference, so lookups such as the one in view must pass
    // these same RecipeType objects.
    STATIONS.put(RecipeType.f_44107_, Items.f_41960_);          // minecraft:crafting
    STATIONS.put(RecipeType.f_44108_, Items.f_41962_);          // minecraft:smelting
    STATIONS.put(RecipeType.f_44109_, Items.f_42770_);          // minecraft:blasting
    STATIONS.put(RecipeType.f_44110_, Items.f_42769_);          // minecraft:smoking
    STATIONS.put(RecipeType.f_44111_, Items.f_42781_);          // minecraft:campfire_cooking
    STATIONS.put(RecipeType.f_44112_, Items.f_42776_);          // minecraft:stonecutting
    STATIONS.put(RecipeType.f_44113_, Items.f_42775_);          // minecraft:smithing
  }

  /**
   * Null means stale; index rebuilds it on next use.
   */
  private volatile Map<Item, List<Recipe<?>>> byOutput;
  /**
   * Only ever increases, by one per recipe update.
   */
  private volatile long stamp;

  public VanillaViewer() {
    // On recipe updates: invalidate the index and move the stamp observers read.
    MinecraftForge.EVENT_BUS.addListener((RecipesUpdatedEvent e) -> {
      // The index is cleared before the stamp moves, so a caller that sees the new stamp and then
      // calls index gets a rebuilt map.
      byOutput = null;
      stamp++;
    });
  }

  @Override public String name() { return "Vanilla"; }

  // --- liveness ---

  /** Ready once a level is loaded. */
  @Override public boolean ready() { return Minecraft.m_91087_().f_91073_ != null; }
  @Override public long stamp() { return stamp; }

  // --- subtype sub-port ---

  /** Hands the stack to the shared NBT policy ({@link NbtSubtype}.{@code of}). */
  @Override public String subtype(ItemStack stack) { return NbtSubtype.of(stack); }

  // --- recipe access ---

  /** The level's registry access when a level is loaded, else the empty registry access — never
   *  {@code null}. */
  private static RegistryAccess access() {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    // Falls back to the empty registry access, so result can still be attempted with no level
    // loaded.
    return level != null ? level.m_9598_() : RegistryAccess.f_243945_;
  }

  static ItemStack result(Recipe<?> recipe) {
    // A null result and any thrown failure both become the empty stack, so callers only need an
    // emptiness check.
    try {
      ItemStack stack = recipe.m_8043_(access());
      return stack == null ? ItemStack.f_41583_ : stack;
    } catch (Throwable t) {
      return ItemStack.f_41583_;
    }
  }

  private Map<Item, List<Recipe<?>>> index() {
    // Reads the field once into a local, so a reset by the update listener during this call cannot
    // make the returned map null.
    Map<Item, List<Recipe<?>>> map = byOutput;
    if (map != null) return map;
    map = new HashMap<>();
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    // With no level loaded, the map stays empty and is cached anyway until the next recipe update
    // clears it.
    if (level != null) {
      for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
        // Recipes for which m_5598_() or m_142505_() returns true are left out of the index, as
        // are recipes with an empty result.
        if (recipe.m_5598_() || recipe.m_142505_()) continue;
        ItemStack out = result(recipe);
        if (out.m_41619_()) continue;
        map.computeIfAbsent(out.m_41720_(), k -> new ArrayList<>()).add(recipe);
      }
    }
    return byOutput = map;
  }

  /**
   * The index buckets recipes by Item alone. This check hands the full stacks to the shared
   * sameItem rule, which decides whether a recipe makes the requested stack.
   */
  private static boolean makes(Recipe<?> recipe, ItemStack out) {
    return ForgeRecipes.INDEX.sameItem(result(recipe), out);
  }

  @Override
  public List<Object> categories(ItemStack out) {
    List<Object> res = new ArrayList<>();
    for (Recipe<?> recipe : index().getOrDefault(out.m_41720_(), List.of()))
      if (!res.contains(recipe.m_6671_()) && makes(recipe, out)) res.add(recipe.m_6671_());
    return res;
  }

  /** {@code namespace:path} of the recipe type, or the category's string form when it is unregistered. */
  @Override
  public String uid(Object category) {
    // The cast throws ClassCastException for anything that is not a RecipeType.
    ResourceLocation id = BuiltInRegistries.f_256990_.m_7981_((RecipeType<?>) category);
    return id == null ? String.valueOf(category) : id.toString();
  }

  @Override
  public List<Object> recipes(Object category, ItemStack out) {
    List<Object> res = new ArrayList<>();
    for (Recipe<?> recipe : index().getOrDefault(out.m_41720_(), List.of()))
      if (recipe.m_6671_() == category && makes(recipe, out)) res.add(recipe);
    return res;
  }

  // --- neutral shaping ---

  static List<List<ItemStack>> inputs(Recipe<?> recipe) {
    // Smithing transforms expose their three ingredients through the accessor, in template, base,
    // addition order. Every other recipe uses its m_7527_() list.
    List<Ingredient> ings = recipe instanceof SmithingTransformRecipe st
        ? Arrays.asList(((SmithingTransformRecipeAccess) st).anrro$template(),
                        ((SmithingTransformRecipeAccess) st).anrro$base(),
                        ((SmithingTransformRecipeAccess) st).anrro$addition())
        : recipe.m_7527_();
    List<List<ItemStack>> out = new ArrayList<>();
    // Each ingredient expands to its array of matching stacks. An empty ingredient becomes an
    // empty list, which VanillaView draws as a blank cell.
    for (Ingredient i : ings) out.add(Arrays.asList(i.m_43908_()));
    return out;
  }

  @Override
  public RecipeViewer.Raw read(Object category, Object recipe, ItemStack resolved) {
    Recipe<?> r = (Recipe<?>) recipe;
    ItemStack made = result(r);
    // A recipe whose result cannot be built gives null rather than a record with no output.
    if (made.m_41619_()) return null;
    // The output is one slot holding one stack, and the boolean argument is true for any
    // CraftingRecipe.
    return new RecipeViewer.Raw(category, uid(category), r.m_6423_().m_135827_(), r,
        r instanceof CraftingRecipe, List.of(List.of(made)), inputs(r), List::of);
  }

  @Override public RecipeView<ItemStack> view(ForgeRecipe r) {
    Item station = STATIONS.get(r.category);
    // A type without a STATIONS entry gets the empty stack as its catalyst.
    return new VanillaView((Recipe<?>) r.recipe, station != null ? new ItemStack(station) : ItemStack.f_41583_);
  }

  /** {@code "minecraft:crafting"} → {@code "Crafting"}. */
  @Override
  public String title(Object category) {
    String path = uid(category);
    // With no colon, indexOf gives -1, so the whole string is kept. For
    // minecraft:campfire_cooking, the path campfire_cooking splits into two words and gives
    // Campfire Cooking. Empty pieces from doubled underscores are skipped.
    path = path.substring(path.indexOf(':') + 1); // drop namespace
    StringBuilder builder = new StringBuilder();
    for (String word : path.split("_")) {
      if (word.isEmpty()) continue;
      if (builder.length() > 0) builder.append(' ');
      builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return builder.toString();
  }

  /** Every family whose station item is {@code block}'s item. */
  @Override
  public Set<String> catalystOf(ItemStack block) {
    Set<String> s = new HashSet<>();
    // A stack that matches several station items yields every matching family.
    for (Map.Entry<RecipeType<?>, Item> e : STATIONS.entrySet())
      if (block.m_150930_(e.getValue())) s.add(uid(e.getKey()));
    return s;
  }

  /** Families the open menu accepts: by recipe book type for recipe-book menus, else by well-known menu
   *  classes. */
  @Override
  public Set<String> transferInto(AbstractContainerMenu menu) {
    Set<String> s = new HashSet<>();
    if (menu instanceof RecipeBookMenu<?> book) {
      // Other recipe-book types add nothing, so the set stays empty.
      switch (book.m_5867_()) {
        case CRAFTING -> s.add(uid(RecipeType.f_44107_));
        case FURNACE -> s.add(uid(RecipeType.f_44108_));
        case BLAST_FURNACE -> s.add(uid(RecipeType.f_44109_));
        case SMOKER -> s.add(uid(RecipeType.f_44110_));
        default -> { }
      }
    } else if (menu instanceof StonecutterMenu) {
      s.add(uid(RecipeType.f_44112_));
    } else if (menu instanceof SmithingMenu) {
      s.add(uid(RecipeType.f_44113_));
    }
    return s;
  }

  /** The seven vanilla families, each with its station item. */
  @Override
  public Map<String, List<ItemStack>> catalysts() {
    Map<String, List<ItemStack>> out = new HashMap<>();
    for (Map.Entry<RecipeType<?>, Item> e : STATIONS.entrySet())
      out.put(uid(e.getKey()), List.of(new ItemStack(e.getValue())));
    return out;
  }

  @Override
  public RecipeViewer.Icon icon(String uid) {
    // Searches the seven families in a linear scan. The stack is created once and captured by the
    // returned drawer, and an unknown uid gives null.
    for (Map.Entry<RecipeType<?>, Item> e : STATIONS.entrySet())
      if (uid(e.getKey()).equals(uid)) {
        ItemStack stack = new ItemStack(e.getValue());
        return (g, x, y) -> g.m_280480_(stack, x, y);
      }
    return null;
  }

  // --- host suppression ---

  /** Vanilla's own recipe-book search box owns its keys while focused. */
  @Override
  public boolean searchFocused() {
    // Only screens implementing RecipeUpdateListener are checked; for any other screen, or when
    // the search box is null, the search counts as unfocused.
    Screen screen = Minecraft.m_91087_().f_91080_;
    if (screen instanceof RecipeUpdateListener listener) {
      EditBox search = ((RecipeBookComponentAccess) listener.m_5564_()).anrro$search();
      return search != null && search.m_93696_();
    }
    return false;
  }

  /**
   * Always false, whatever stack is hovered.
   */
  @Override public boolean showRecipes(ItemStack hovered) { return false; }

  @Override
  public boolean recipeScreen(Screen screen) {
    // True only for a RecipeUpdateListener screen whose recipe book returns true from m_100385_().
    return screen instanceof RecipeUpdateListener listener
        && listener.m_5564_().m_100385_();
  }

  // --- host chrome: the recipe book page ---

  record Shown(RecipeButton button, Recipe<?> recipe) {}

  @Override public List<Object> shown(Screen screen) {
    List<Object> out = new ArrayList<>();
    if (screen instanceof RecipeUpdateListener listener) {
      // Keeps buttons whose f_93624_ flag is set and whose m_100471_() is non-null, and pairs each
      // with its m_100488_() recipe at collection time.
      for (RecipeButton button : ((RecipeBookPageAccess) ((RecipeBookComponentAccess) listener.m_5564_())
            .anrro$page()).anrro$buttons())
        if (button.f_93624_ && button.m_100471_() != null) out.add(new Shown(button, button.m_100488_()));
    }
    return out;
  }

  /**
   * These accessors accept only Shown values produced by shown; anything else fails the cast.
   */
  @Override public Object category(Object v) { return ((Shown) v).recipe().m_6671_(); }
  @Override public Object recipe(Object v) { return ((Shown) v).recipe(); }
  @Override public ItemStack output(Object v) {
    return result(((Shown) v).recipe());
  }
  @Override public int[] box(Object v) {
    var b = ((Shown) v).button();
    return new int[] { b.m_252754_(), b.m_252907_(), b.m_5711_(), b.m_93694_() };
  }
  @Override public int[] goggleAt(Object v) {
    var b = ((Shown) v).button();
    // Works out to the button's x plus its width minus 12, and one pixel above its y.
    return new int[] { b.m_252754_() + b.m_5711_() - 13 + 1, b.m_252907_() - 1 };
  }
  @Override public boolean goggleOnHover() { return true; }
  @Override public boolean queueCard() { return false; }
  @Override public void taken(Object v, List<int[]> at) { }
  @Override public int[] area(Screen screen) { return null; }
  @Override public void toWorld(Screen screen) { screen.m_7379_(); }
}
