package net.pelsator.anrro.forge.viewer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.ForgeRecipe;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The mod-side contract of one loaded recipe viewer (JEI, EMI, or vanilla): reading
 * categories and recipes, the raw recipe data, the viewer's screens, and its browser.
 * {@link Viewers} picks the active implementation.
 */
public interface RecipeViewer {

    /** Viewer name; logged when the active viewer changes. */
    String name();

    /** A recipe viewer is installed and usable. */
    boolean ready();

    /**
     * A change counter over the viewer's queryable data. The default never changes.
     */
    default long stamp() { return 0L; }

    /** The sub-type discriminator for a stack. */
    String subtype(ItemStack stored);

    /** Every category the viewer exposes, as opaque category objects the other methods take. */
    List<Object> categories(ItemStack station);

    /** The category's uid. */
    String uid(Object category);

    /** The category's recipes, as opaque recipe objects the other methods take. */
    List<Object> recipes(Object category, ItemStack station);

    /** One recipe's raw slots and identity, ready to normalize. */
    Raw read(Object category, Object recipe, ItemStack station);

    /** Raw recipe data, before normalization: identity, output and input slots, and
     *  the fluids as a deferred supplier. */
    final class Raw {
        /**
         * A plain holder. Every field is stored exactly as passed, with no copies and no null
         * checks.
         */
        public final Object category;
        public final String uid;
        public final String mod;
        /**
         * An opaque recipe object from recipes(), handed back to the viewer's other methods.
         */
        public final Object recipe;
        /**
         * Set by the viewer that builds this Raw. Nothing in this class reads it.
         */
        public final boolean grid;
        /**
         * Each inner list is one slot, holding the stacks that may fill it.
         */
        public final List<List<ItemStack>> outputs;
        public final List<List<ItemStack>> inputs;
        /**
         * A Supplier, so reading fluids waits until a caller asks for them.
         */
        public final Supplier<List<ItemStack>> fluids;
        public Raw(Object category, String uid, String mod, Object recipe, boolean grid,
                List<List<ItemStack>> outputs, List<List<ItemStack>> inputs,
                Supplier<List<ItemStack>> fluids) {
            this.category = category; this.uid = uid; this.mod = mod;
            this.recipe = recipe; this.grid = grid;
            this.outputs = outputs; this.inputs = inputs; this.fluids = fluids;
        }
    }

    /** A category icon, drawn at a top-left corner. */
    interface Icon { void draw(GuiGraphics g, int x, int y); }

    /** The viewer's own object behind a recipe; by default the recipe itself. */
    default Object backing(Object recipe) { return recipe; }

    /** The viewer's RecipeView for a recipe. */
    RecipeView<ItemStack> view(ForgeRecipe recipe);

    /** The category's title. */
    String title(Object category);

    /** The workstation categories a stack is a catalyst for. */
    Set<String> catalystOf(ItemStack stack);

    /** The viewer's recipe-transfer targets for the open menu. */
    Set<String> transferInto(AbstractContainerMenu menu);

    /** The viewer's catalyst table: category uid -> its workstation stacks. */
    Map<String, List<ItemStack>> catalysts();

    /** The viewer's category icon. */
    Icon icon(String uid);

    /** The viewer's search box is taking keys. */
    boolean searchFocused();

    // ---- the viewer's own recipe/usage screen ----

    /** Shows the viewer's recipes for the stack. */
    boolean showRecipes(ItemStack stack);

    /** The open screen is any of the viewer's recipe screens. */
    boolean recipeScreen(Screen screen);

    /** The recipe entries currently shown on the viewer screen. */
    List<Object> shown(Screen screen);

    /**
     * These three take an entry from shown() on the same viewer and return its category, recipe
     * and output.
     */
    Object category(Object shown);
    Object recipe(Object shown);
    ItemStack output(Object shown);

    /** Current screen rect of the shown recipe. */
    int[] box(Object shown);

    /** The rect of the visibility toggle on the shown recipe. */
    int[] goggleAt(Object shown);

    /** Whether the goggle acts on hover; default off. */
    default boolean goggleOnHover() { return false; }

    /** Whether the card draws the queue widget; default on. */
    default boolean queueCard() { return true; }

    /** Marks the given boxes of the shown recipe as taken. */
    void taken(Object shown, List<int[]> boxes);

    // ---- the viewer's own browser ----

    /** The viewer's browser area. */
    int[] area(Screen screen);

    /** Hand keys and drawing to the viewer. */
    void toWorld(Screen screen);
}
