package net.pelsator.anrro.neo.viewer.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.NeoGfx;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/** A JEI recipe layout read through JEI's structured input slots, in JEI's own slot order. */
final class JeiView implements RecipeView<ItemStack> {
	final IRecipeLayoutDrawable<?> layout;
	private final int width;
	private final int height;
	private final ItemStack catalyst;
	/**
	 * Built on the first inputSlots call and reused afterwards, so later changes to the layout's
	 * slots are not picked up.
	 */
	private List<List<ItemStack>> slots;

	JeiView(IRecipeLayoutDrawable<?> layout, int width, int height, ItemStack catalyst) {
		this.layout = layout;
		this.width = width;
		this.height = height;
		// A null catalyst becomes EMPTY, so catalyst() never returns null.
		this.catalyst = catalyst != null ? catalyst : ItemStack.EMPTY;
	}

	@Override
	public int width() {
		return width;
	}

	@Override
	public int height() {
		return height;
	}

	@Override
	public ItemStack catalyst() {
		return catalyst;
	}

	@Override
	public List<List<ItemStack>> inputSlots() {
		if (slots == null) {
			slots = new ArrayList<>();
			for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(RecipeIngredientRole.INPUT)) {
				// The displayed stack first, then JEI's other alternatives in its own order.
				List<ItemStack> all = new ArrayList<>();
				v.getDisplayedItemStack().ifPresent(all::add);
				v.getItemStacks().forEach(s -> {
					// The duplicate check is by reference against the first element only. An equal
					// stack held in a different instance is kept.
					if (!s.isEmpty() && (all.isEmpty() || all.get(0) != s)) {
						all.add(s);
					}
				});
				// Slots left with no stacks are dropped from the list.
				if (!all.isEmpty()) {
					slots.add(all);
				}
			}
		}
		return slots;
	}

	@Override
	public List<int[]> inputPlaces() {
		// Each input slot's centred 16x16 item position and shown count; null when a slot isn't drawable.
		List<int[]> out = new ArrayList<>();
		for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(RecipeIngredientRole.INPUT)) {
			// A single slot that cannot be drawn makes the whole result null, not a partial list.
			if (v instanceof IRecipeSlotDrawable d) {
				// Slots with nothing shown and nothing to show are skipped.
				ItemStack shown = v.getDisplayedItemStack().orElse(ItemStack.EMPTY);
				if (shown.isEmpty() && v.isEmpty()) {
					continue;
				}
				Rect2i r = d.getAreaIncludingBackground();
				// Centres the 16x16 item in the slot area, e.g. an 18x18 area at x=10 gives 10 +
				// (18-16)/2 = 11. A count of 0 is shown as 1.
				out.add(new int[] { r.getX() + (r.getWidth() - 16) / 2,
						r.getY() + (r.getHeight() - 16) / 2, Math.max(1, shown.getCount()) });
			} else {
				// Not drawable through the public API: its position is unknown.
				return null;
			}
		}
		return out;
	}

	@Override
	public boolean draw(int x, int y) {
		GuiGraphicsExtractor g = NeoGfx.INSTANCE.graphics();
		// With no current graphics context, nothing is drawn and false reports it.
		if (g == null) {
			return false;
		}
		try {
			// The new position stays on the layout after this call.
			layout.setPosition(x, y);
			// Mouse coordinates of -1 put the cursor outside the layout.
			layout.drawRecipe(g, -1, -1);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
