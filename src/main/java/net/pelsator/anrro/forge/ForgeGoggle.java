package net.pelsator.anrro.forge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelsator.anrro.drill.ExcludeButtonRule;
import net.pelsator.anrro.drill.GoggleDraw;
import net.pelsator.anrro.drill.GoggleHost;
import net.pelsator.anrro.drill.GogglePage;
import net.pelsator.anrro.drill.GoggleQueue;
import net.pelsator.anrro.drill.GoggleTint;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.RecipePage;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.forge.viewer.RecipeViewer;
import net.pelsator.anrro.forge.viewer.Viewers;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * Draws the goggle buttons, exclusion toggle and queue tags over the recipe viewer, and takes
 * their clicks from the screen render and mouse events.
 */
public final class ForgeGoggle {

	/**
	 * The viewer is looked up on every call, never kept, so switching the active viewer takes
	 * effect at once.
	 */
	private static RecipeViewer v() {
		return Viewers.active();
	}

	private ForgeGoggle() {}
	
	public static final Object TEX = ForgeGfx.INSTANCE.texture("anrro", "textures/gui/goggle.png");

	/// plus for a category not yet excluded, minus once it is, so the button reads the state it acts on.
	private static final Object ADD = ForgeGfx.INSTANCE.texture("anrro", "textures/gui/exclude-add.png");
	private static final Object REMOVE = ForgeGfx.INSTANCE.texture("anrro", "textures/gui/exclude-remove.png");

	private static final GoggleHost<ItemStack> HOST = new GoggleHost<>() {

		@Override
		public Items<ItemStack> items() {
			return ForgeRecipes.INDEX;
		}

		@Override
		public ItemStack output(Object layout) {
			return ForgeGoggle.output(layout);
		}

		@Override
		public String signature(Object layout, ItemStack item) {
			return ForgeGoggle.signature(layout, item);
		}

		@Override
		public String category(Object layout) {
			return v().uid(v().category(layout));
		}

		@Override
		public String name(ItemStack item) {
			return item.m_41786_().getString();
		}

		@Override
		public ItemQueue<ItemStack> queue() {
			return ForgeState.queue();
		}

		@Override
		public long stock(ItemStack item, Object key, String recipe) {
			return ForgeGuide.stock(item, key, recipe);
		}

		@Override
		public void queueChanged() {
			ForgeState.queueChanged();
		}

		// Clears the target and the builder selection together so they never disagree.
		@Override
		public void clearTarget() {
			ForgeState.clear();
			ForgeBuilder.S.clear();
		}

		@Override
		public boolean isTarget(ItemStack item) {
			return ForgeState.isTarget(item);
		}

		@Override
		public String targetCategory() {
			return ForgeState.targetCategory();
		}

		@Override
		public void target(ItemStack item, String category) {
			ForgeState.setFromGoggle(item, category);
		}

		@Override
		public void preselect(ItemStack item, String category) {
			ForgeBuilder.S.preselect(item, category);
		}

		@Override
		public boolean opensFor(ItemStack item, String category) {
			return ForgeBuilder.S.opensFor();
		}

		@Override
		public void tutorial(Guide.Event e) {}

		@Override
		public Object screen() {
			return Minecraft.m_91087_().f_91080_;
		}

		@Override
		public boolean queueScreen(Object screen) {
			// && binds tighter than ||, so any inventory screen qualifies, while a recipe screen
			// only does when the viewer shows a queue card.
			return screen instanceof Screen s && v().recipeScreen(s) && v().queueCard()
					|| screen instanceof InventoryScreen;
		}

		@Override
		public void info(String message) {
			AnrRoForge.LOG.info(message);
		}

	};

	static final GoggleQueue<ItemStack> QUEUE = new GoggleQueue<>(HOST);

	/// the layout's output, or null when it is empty or can't be read; a damaged output is
	/// reported as an undamaged copy.
	static ItemStack output(Object layout) {
		try {
			ItemStack s = v().output(layout);
			if (s == null || s.m_41619_()) return null;
			if (s.m_41763_() && s.m_41768_()) {/// a worn tool recipes at full value
				s = s.m_41777_();
				s.m_41721_(0);
			}
			return s;
		} catch (Throwable ignored) {
			return null;
		}
	}

	/// the builder signature of the shown recipe, or null when it can't be read.
	static String signature(Object layout, ItemStack item) {
		ForgeRecipe r = ForgeRecipes.INDEX.readShown(layout, item);
		return r == null ? null : ForgeBuilder.signature(r);
	}

	/// the recipe layouts the viewer currently shows; page() rebuilds it whenever they change.
	private static final class Page implements RecipePage<ItemStack> {
		List<Object> layouts = List.of();
		/**
		 * makes[i] belongs to layouts.get(i); page() replaces both together.
		 */
		boolean[] makes = new boolean[0];

		@Override
		public Object id() {
			// A page is identified by its first layout; an empty page has a null id.
			return layouts.isEmpty() ? null : layouts.get(0);
		}

		@Override
		public int size() {
			return layouts.size();
		}

		@Override
		public ItemStack output() {
			for (Object l : layouts) {
				ItemStack s = ForgeGoggle.output(l);
				if (s != null) return s;
			}
			return null;
		}

		@Override
		public ItemStack output(int i) {
			return ForgeGoggle.output(layouts.get(i));
		}

		@Override
		public String signature(int i, ItemStack item) {
			return ForgeGoggle.signature(layouts.get(i), item);
		}

		@Override
		public boolean drawable(int i) {
			return true;
		}

		@Override
		public int at(int mx, int my) {
			for (int i = 0; i < layouts.size(); i++) {
				int[] b = v().box(layouts.get(i));
				// Boxes are x, y, width, height with exclusive right and bottom edges; the first
				// match wins and -1 means none.
				if (mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3]) return i;
			}
			return -1;
		}

		@Override
		public void box(int i, int[] out) {
			int[] b = v().box(layouts.get(i));
			System.arraycopy(b, 0, out, 0, 4);
		}

	}

	private static final Page PAGE = new Page();

	private static GogglePage<ItemStack> page;
	private static Object pageOf;

	/// the shown page, recomputing which layouts make something when the shown list changes.
	private static Page page(Screen gui) {
		List<Object> now = v().shown(gui);
		// List.equals compares element by element, so an equal list keeps the cached makes and
		// output() is only re-read on change.
		if (!now.equals(PAGE.layouts)) {
			PAGE.layouts = now;
			PAGE.makes = new boolean[now.size()];
			for (int i = 0; i < now.size(); i++) PAGE.makes[i] = output(now.get(i)) != null;
		}
		return PAGE;
	}

	private static GogglePage<ItemStack> goggle(Page view) {
		// A different first layout drops the cached queue page so QUEUE.page starts fresh for the
		// new list.
		if (pageOf != view.id()) page = null;
		page = QUEUE.page(page, view, ForgeRecipes.INDEX, ForgeGfx.INSTANCE);
		pageOf = view.id();
		return page;
	}

	/**
	 * Entries are {layout, x, y}. drawing collects this frame's buttons and drawn keeps what
	 * clicks and tags hit-test against; render swaps them.
	 */
	private static List<Object[]> drawing = new ArrayList<>();
	private static List<Object[]> drawn = new ArrayList<>();

	/// whether the layout has a readable output.
	public static boolean makes(Object layout) {
		return output(layout) != null;
	}

	public static void draw(GuiGraphics gg, Object layout, int x, int y, int mx, int my) {
		GoggleDraw.recipeButton(ForgeGfx.INSTANCE.on(gg), TEX, x, y, GoggleDraw.inBounds(x, y, mx, my),
				GoggleTint.of(Settings.recipeBuilder, ForgeKeys.shift(), ForgeKeys.ctrl(), ForgeState.queue().isEmpty()));
		drawing.add(new Object[] {layout, x, y});
	}

	/// guided mode hands the click to the queue; otherwise a left click follows the output and
	/// leaves the screen.
	private static void press(Screen gui, Object layout, int button, boolean shift, boolean ctrl) {
		ForgeTour.RUN.tour.goggled();
		if (Settings.recipeBuilder) {
			// Plays a sound only when the queue reports that the click did something.
			if (QUEUE.recipeClick(layout, button, shift, ctrl) != GoggleQueue.Click.NONE) sound();
			return;
		}
		ItemStack target = output(layout);
		// Outside builder mode, only a left click on a layout with an output does anything.
		if (button == 0 && target != null) {
			AnrRoForge.LOG.info("[anrro] goggle -> follow {}", target.m_41786_().getString());
			ForgeState.setFromGoggle(target, HOST.category(layout));
			ForgeBuilder.S.opensFor();
			sound();
			toWorld(gui);
		}
	}

	/**
	 * Reused across calls and only ever grown; with n = 3 only at[0..5] are read, and the fill
	 * resets stale entries to -1000.
	 */
	private static int[] at = new int[16];

	/// whether a goggle tip was drawn under the cursor this frame.
	private static boolean tipShown;

	/// tag positions as x,y pairs per layout, -1000 where unplaced: taken from the viewer where it
	/// reports them, otherwise from the buttons drawn last frame.
	private static int[] places(Page view) {
		int n = view.layouts.size();
		if (at.length < 2 * n) at = new int[2 * n];
		Arrays.fill(at, -1000);
		boolean placed = false;
		for (int i = 0; i < n; i++) {
			if (view.makes[i]) {
				int[] p = v().goggleAt(view.layouts.get(i));
				// Layouts after the first one the viewer cannot place stay at -1000; if none were
				// placed, last frame's buttons are used instead.
				if (p == null) break;
				at[2 * i] = p[0];
				at[2 * i + 1] = p[1];
				placed = true;
			}
		}
		if (placed) return at;
		for (Object[] b : drawn) {
			int i = view.layouts.indexOf(b[0]);
			// Buttons of layouts no longer shown are skipped.
			if (i < 0) continue;
			at[2 * i] = (int) b[1];
			at[2 * i + 1] = (int) b[2];
		}
		return at;
	}

	private static Object[] recipeButtonAt(int mx, int my) {
		for (Object[] b : drawn) {
			if (GoggleDraw.inBounds((int) b[1], (int) b[2], mx, my)) return b;
		}
		return null;
	}

	private static String categoryUid(Page view) {
		return view.layouts.isEmpty() ? null : HOST.category(view.layouts.get(0));
	}

	/// the exclusion toggle's position within the area the viewer reports, clear of the recipe
	/// boxes; null when the button is hidden or can't be placed.
	private static int[] exclusionPos(Screen gui, Page view) {
		if (!ExcludeButtonRule.visible(Settings.followMode, Settings.recipeBuilder) || categoryUid(view) == null) return null;
		try {
			int[] a = v().area(gui);
			if (a == null) return null;/// no card reported an area this frame - nothing to pin to
			List<int[]> taken = new ArrayList<>();
			for (Object l : view.layouts) {
				taken.add(v().box(l));
				v().taken(l, taken);/// any further zones the viewer reserves for this recipe
			}
			// Only the first four area values are copied as the rectangle; a[4] goes in as its own
			// argument.
			return ExcludeButtonRule.place(new int[] {a[0], a[1], a[2], a[3]}, a[4], taken, GoggleDraw.SIZE);
		} catch (Throwable t) {
			return null;/// a flaky viewer reflection point degrades the button away, never the goggles
		}
	}

	private static void exclusionTooltip(GuiGraphics g, Page view, int mx, int my) {
		String uid = categoryUid(view);
		boolean excluded = Settings.isExcluded(uid);
		String title = v().title(v().category(view.layouts.get(0)));
		java.util.List<Component> lines = List.of(
				Component.m_237113_(ExcludeButtonRule.title(excluded, title)).m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD),
				Component.m_237113_(excluded
						? "Excluded from ALL mode. Click to include again"
						: "Click to exclude from ALL mode").m_130940_(ChatFormatting.GRAY));
		g.m_280666_(Minecraft.m_91087_().f_91062_, lines, mx, my);
	}

	static void render(ScreenEvent.Render.Post e) {
		// The swap runs on every screen, before the checks below, so drawn never holds buttons
		// older than the previous frame.
		List<Object[]> t = drawn;
		drawn = drawing;
		drawing = t;
		drawing.clear();

		Screen gui = e.getScreen();
		if (!Settings.jeiButton || !v().recipeScreen(gui)) return;
		ForgeGfx g = ForgeGfx.INSTANCE.on(e.getGuiGraphics());
		int mx = e.getMouseX(), my = e.getMouseY();
		g.push();
		// Everything up to pop() at the end is drawn with this z offset, so any early return added
		// in between must still pop.
		g.translate(0, 0, 400);

		Page shown = page(gui);
		drawOwn(e.getGuiGraphics(), shown, mx, my);
		int[] ex = exclusionPos(gui, shown);
		if (ex != null) {
			GoggleDraw.icon(g, Settings.isExcluded(categoryUid(shown)) ? REMOVE : ADD,
					ex[0], ex[1], GoggleDraw.inBounds(ex[0], ex[1], mx, my));
		}
		if (Settings.recipeBuilder) GoggleDraw.tags(g, goggle(shown), places(shown));
		tourSpots(gui, shown);

		Object[] own = recipeButtonAt(mx, my);
		int i = own == null ? -1 : shown.layouts.indexOf(own[0]);
		tipShown = i >= 0;
		if (i >= 0) {
			boolean guided = Settings.recipeBuilder;
			GoggleDraw.Tip tip = GoggleDraw.tip(g, guided, guided ? goggle(shown).count(i) : 0,
					Minecraft.f_91002_ ? "Cmd" : "Ctrl", ForgeState.queue().size());
			GoggleDraw.tooltip(g, tip, mx, my, gui.f_96543_, gui.f_96544_);
		}
		if (ex != null && GoggleDraw.inBounds(ex[0], ex[1], mx, my)) {
			exclusionTooltip(e.getGuiGraphics(), shown, mx, my);
		}
		g.pop();
	}

	/// whether a goggle tip was drawn this frame.
	static boolean tipShown() {
		return tipShown;
	}

	/// whether gui is a recipe screen the goggles are drawn on.
	static boolean recipePage(Screen gui) {
		return gui != null && Settings.jeiButton && v().recipeScreen(gui);
	}

	/// hands ForgeTour the viewer's area, and the first placed goggle while the tour wants it; a
	/// failing viewer never breaks the screen.
	private static void tourSpots(Screen gui, Page shown) {
		if (TourSpots.wanted == null) return;
		try {
			ForgeTour.viewer(v().area(gui));
		} catch (Throwable ignored) {}
		if (!TourSpots.wants(Tour.Spot.GOGGLE)) return;
		int[] p = places(shown);
		for (int i = 0; i + 1 < p.length && i < 2 * shown.layouts.size(); i += 2) {
			if (p[i] != -1000) {
				TourSpots.put(Tour.Spot.GOGGLE, p[i], p[i + 1], GoggleDraw.SIZE, GoggleDraw.SIZE, Util.m_137550_());
				return;
			}
		}
	}

	/// draws a goggle on each layout that makes something (only while hovered when the viewer asks
	/// for that), and moves what it drew straight into this frame's drawn list.
	private static void drawOwn(GuiGraphics gg, Page shown, int mx, int my) {
		int before = drawing.size();
		for (int i = 0; i < shown.layouts.size(); i++) {
			Object l = shown.layouts.get(i);
			if (!shown.makes[i]) continue;
			int[] at = v().goggleAt(l);
			if (at != null && (!v().goggleOnHover() || hovered(l, at, mx, my))) draw(gg, l, at[0], at[1], mx, my);
		}
		// This call's buttons move straight into drawn, so they can be hit-tested this frame and
		// are not counted again after the next swap.
		for (int i = before; i < drawing.size(); i++) drawn.add(drawing.get(i));
		while (drawing.size() > before) drawing.remove(drawing.size() - 1);
	}

	/// the row, its button, or any queue tag counts as hovering it, so the button doesn't vanish
	/// while the cursor moves onto a tag.
	private static boolean hovered(Object layout, int[] at, int mx, int my) {
		int[] b = v().box(layout);
		// The same box rule as Page.at.
		return (mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3])
				|| GoggleDraw.inBounds(at[0], at[1], mx, my)
				|| (ForgeState.queue().size() > 0 && GoggleQueue.tagAt(goggle(PAGE), PAGE, places(PAGE), mx, my) >= 0);
	}

	static void click(ScreenEvent.MouseButtonPressed.Pre e) {
		Screen gui = e.getScreen();
		if (!Settings.jeiButton || !v().recipeScreen(gui)) return;
		int button = e.getButton();
		// Only left and right clicks are handled; other buttons reach the viewer untouched.
		if (button != 0 && button != 1) return;
		int mx = (int) e.getMouseX(), my = (int) e.getMouseY();
		Page view = page(gui);
		int[] ex = exclusionPos(gui, view);
		// The exclusion toggle is tested before the goggle buttons and the tags, and each handled
		// click cancels the event so the viewer does not act on it too.
		if (button == 0 && ex != null && GoggleDraw.inBounds(ex[0], ex[1], mx, my)) {
			String uid = categoryUid(view);
			boolean now = ForgeSettings.toggleExcluded(uid);
			AnrRoForge.LOG.info("[anrro] mechanism {} {} ALL mode", uid, now ? "excluded from" : "included in");
			sound();
			e.setCanceled(true);
			return;
		}
		Object[] own = recipeButtonAt(mx, my);
		if (own != null) {
			press(gui, own[0], button, ForgeKeys.shift(), ForgeKeys.ctrl());
			e.setCanceled(true);
			return;
		}
		if (Settings.recipeBuilder) {
			int tag = GoggleQueue.tagAt(goggle(view), view, places(view), mx, my);
			if (tag >= 0) {
				// Ctrl is always passed as false for drops on a tag.
				QUEUE.dropOn(view.layouts.get(tag), ItemQueue.press(button, ForgeKeys.shift(), false));
				sound();
				e.setCanceled(true);
			}
		}
	}

	private static void sound() {
		Minecraft.m_91087_().m_91106_().m_120367_(
				SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
	}

	/// lets the viewer close its own screen, then makes sure no screen is left open.
	private static void toWorld(Screen gui) {
		try {
			v().toWorld(gui);
		} catch (Throwable ignored) {}
		// Viewer failures are ignored, and any screen still open afterwards is closed.
		if (Minecraft.m_91087_().f_91080_ != null) {
			Minecraft.m_91087_().m_91152_(null);
		}
	}

}
