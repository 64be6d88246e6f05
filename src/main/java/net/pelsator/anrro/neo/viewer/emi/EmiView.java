/*
 * Presents an EMI recipe as a RecipeView over ItemStacks, taking its size from EMI's display
 * dimensions and its catalyst from the station stack. The widget group is built once by widgets()
 * and shared by inputPlaces() and draw(), so reported slot positions match what is rendered. Both
 * of those methods catch any Throwable and return null or false instead.
 */
package net.pelsator.anrro.neo.viewer.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.screen.WidgetGroup;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.NeoGfx;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** An EMI recipe, drawn with EMI's own widgets. */
final class EmiView implements RecipeView<ItemStack> {

	private final EmiRecipe recipe;
	private final ItemStack station;
	private WidgetGroup widgets;
	private List<List<ItemStack>> slots;

	EmiView(EmiRecipe recipe, ItemStack station) {
		this.recipe = recipe;
		this.station = station;
	}

	@Override
	public int width() {
		return recipe.getDisplayWidth();
	}

	@Override
	public int height() {
		return recipe.getDisplayHeight();
	}

	@Override
	public ItemStack catalyst() {
		return station;
	}

	@Override
	public List<List<ItemStack>> inputSlots() {
		// Built on first call and cached; inputs with no non-empty item stack are dropped, so
		// indices need not line up with recipe.getInputs().
		if (slots == null) {
			slots = new ArrayList<>();
			for (EmiIngredient i : recipe.getInputs()) {
				List<ItemStack> all = new ArrayList<>();
				for (EmiStack s : i.getEmiStacks()) {
					if (!s.getItemStack().isEmpty()) {
						all.add(s.getItemStack());
					}
				}
				if (!all.isEmpty()) {
					slots.add(all);
				}
			}
		}
		return slots;
	}

	/**
	 * Built once at origin 0,0 with the recipe's own size; later calls reuse it.
	 */
	private void widgets() {
		if (widgets == null) {
			widgets = new WidgetGroup(recipe, 0, 0, width(), height());
			recipe.addWidgets(widgets);
		}
	}

	@Override
	public List<int[]> inputPlaces() {
		// Positions come from the same widgets that draw() renders.
		try {
			widgets();
			List<EmiIngredient> ins = recipe.getInputs();
			List<int[]> out = new ArrayList<>();
			for (Widget w : widgets.widgets) {
				// Only slots whose stack equals a recipe input count; the third value is the
				// amount, at least 1, so amount 0 gives 1.
				if (w instanceof SlotWidget s && !s.getStack().isEmpty() && ins.contains(s.getStack())) {
					Bounds b = s.getBounds();
					// A 16-pixel item, centred in the slot's bounds.
					out.add(new int[]{b.x() + (b.width() - 16) / 2,
							b.y() + (b.height() - 16) / 2,
							(int) Math.max(1, s.getStack().getAmount())});
				}
			}
			return out;
		} catch (Throwable t) {
			return null;
		}
	}

	@Override
	public boolean draw(int x, int y) {
		GuiGraphics g = NeoGfx.INSTANCE.graphics();
		// Without a GuiGraphics nothing is drawn and false is returned.
		if (g == null) {
			return false;
		}
		try {
			widgets();
			g.pose().pushPose();
			try {
				g.pose().translate(x, y, 0.0f);
				for (Widget w : widgets.widgets) {
					// The mouse position lies far outside the recipe, so no widget sees the cursor
					// over it.
					w.render(g, -1_000, -1_000, 0.0f);
				}
			} finally {
				// Popping in finally keeps the pose stack balanced even if a widget throws.
				g.pose().popPose();
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
