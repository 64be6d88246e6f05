package net.pelsator.anrro.neo.viewer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.NeoRecipe;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * One recipe-viewer abstraction. The rest of the mod speaks this and not any viewer's API.
 * <p>
 * Backing objects are opaque and per-viewer: {@link #read} takes whatever category/recipe the viewer handed out and returns
 * plain data, and {@link #view} builds the live layout.
 */
public interface RecipeViewer {

	/** The viewer's name. */
	String name();

	/** Whether the viewer is ready to answer queries. */
	boolean ready();

	/** A stamp that changes when the viewer's data changes; 0 when it never does. */
	default long stamp() {
		// A constant stamp means the viewer's data never changes, so data read once stays current.
		return 0L;
	}

	/** Plain recipe data read from a viewer's category and recipe. */
	final class Raw {
		/**
		 * The constructor stores references as given and does not copy the lists.
		 */
		public final Object category;
		public final String uid;
		public final String mod;
		public final Object recipe;
		public final boolean grid;
		public final List<List<ItemStack>> outputs;
		public final List<List<ItemStack>> inputs;
		/**
		 * A supplier, so the fluid stacks are produced only when asked for.
		 */
		public final Supplier<List<ItemStack>> fluids;

		public Raw(Object category, String uid, String mod, Object recipe, boolean grid, List<List<ItemStack>> outputs,
				List<List<ItemStack>> inputs, Supplier<List<ItemStack>> fluids) {
			this.category = category;
			this.uid = uid;
			this.mod = mod;
			this.recipe = recipe;
			this.grid = grid;
			this.outputs = outputs;
			this.inputs = inputs;
			this.fluids = fluids;
		}
	}

	/** Plain draw, for icons the viewer draws itself. */
	interface Icon {
		void draw(GuiGraphicsExtractor g, int x, int y);
	}

	/** The object behind a recipe; the recipe itself unless the viewer wraps it. */
	default Object backing(Object recipe) {
		// With the default, the recipe is its own backing object.
		return recipe;
	}

	/** The category's title. */
	String title(Object category);

	/** Read a category's recipe for the target as plain data. */
	Raw read(Object category, Object recipe, ItemStack target);

	/** The viewer's own id for this category. */
	String uid(Object category);

	/** The recipe categories worth inspecting for this target. */
	List<Object> categories(ItemStack target);

	/** Concrete recipes for the target under that category. */
	List<Object> recipes(Object category, ItemStack target);

	/** The target's subtype as the viewer distinguishes it. */
	String subtype(ItemStack target);

	/** The viewer's live view of that recipe. */
	RecipeView<ItemStack> view(NeoRecipe recipe);

	/** The categories this stack is a catalyst for. */
	Set<String> catalystOf(ItemStack stack);

	/** The categories whose recipes the viewer can transfer into this menu. */
	Set<String> transferInto(AbstractContainerMenu menu);

	/** Catalysts grouped by category uid. */
	Map<String, List<ItemStack>> catalysts();

	/** The viewer's own icon for that category. */
	Icon icon(String category);

	/** Whether the viewer's own search bar holds keyboard focus. */
	boolean searchFocused();

	/** Ask the viewer to show this stack's recipes; whether it did. */
	boolean showRecipes(ItemStack stack);

	/** Whether the open screen is this viewer's recipe page. */
	boolean recipeScreen(Screen screen);

	/** Every recipe entry currently shown on that screen, in display order. */
	List<Object> shown(Screen screen);

	/** The entry's category. */
	Object category(Object entry);

	/** The entry's recipe. */
	Object recipe(Object entry);

	/** The entry's headline result. */
	ItemStack output(Object entry);

	/** The entry's displayed rectangle as x, y, width, height in GUI coordinates. */
	int[] box(Object entry);

	/** Where to seat the goggle glyph for this entry. */
	int[] goggleAt(Object entry);

	/** Whether the glyph follows the entry under the cursor. */
	default boolean goggleOnHover() {
		// With the default false, the glyph sits where goggleAt places it.
		return false;
	}

	/** Whether the entry may take a queue card. */
	default boolean queueCard() {
		// Entries take a queue card unless the viewer overrides this.
		return true;
	}

	/** Add the entry's occupied rectangles to the list. */
	void taken(Object entry, List<int[]> out);

	/** Add screen-owned occupied rectangles outside the shown entries. */
	default void screenTaken(Screen _s, List<int[]> _out) {
	}

	/** The viewer's area on that screen. */
	int[] area(Screen screen);

	/** Return from the viewer's screen to the world. */
	void toWorld(Screen screen);
}
