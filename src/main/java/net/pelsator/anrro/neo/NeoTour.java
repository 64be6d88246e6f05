package net.pelsator.anrro.neo;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;

import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.builder.BuilderState;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.SettingsSpec;
import net.pelsator.anrro.drill.ViewKeys;
import net.pelsator.anrro.tour.ChestDemo;
import net.pelsator.anrro.tour.Practice;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourRun;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** NeoForge-side tour driver: feeds the shared {@link TourRun} session with real keys and the real builder, and paints its screens. */
final class NeoTour {

	private NeoTour() {
	}

	/** The tour's skip key, bound with Shift by default. */
	static final KeyMapping SKIP = new KeyMapping("key.anrro.tutorial.skip", KeyConflictContext.IN_GAME,
			KeyModifier.SHIFT, InputConstants.Type.KEYBOARD, 17, NeoKeys.CATEGORY);

	/**
	 * Null until init runs; save then only updates the in-memory flag and writes nothing.
	 */
	private static File file;
	/** The one tour session. */
	static TourRun<ItemStack, NeoRecipe> RUN = new TourRun<>(true, NeoTour::practice);
	/** What was last persisted, so {@link #tick} writes only when the finished flag changes. */
	private static boolean savedFinished = true;
	/** True while the tour swallows Enter: {@link #filter} reads it to drop Enter from the frame's presses. */
	static boolean hideEnter;
	/** The bound keys' names, captured each tick for {@link #draw}. */
	private static String enterCap;
	private static String skipCap;
	/** Set while another screen is open and held until Enter is released, so a press begun there never counts as a tour step. */
	private static boolean enterGuard;
	/** Last frame's held help chord, so replay fires on the press edge, once per hold. */
	private static boolean helpHeld;

	/**
	 * Reads the finished flag from its own file. A missing file, a missing "done" key or a read
	 * error all leave done false, so the tour starts unfinished.
	 */
	static void init(File f) {
		file = f;
		boolean done = false;
		try {
			NeoTree d = NeoTree.read(f);
			done = d != null && d.has("done") && d.getBoolean("done");
		} catch (Exception e) {
			AnrRoNeo.LOG.warn("[anrro] tutorial state unreadable", e);
		}
		// Replaces the placeholder session, which starts as finished, so no tour runs before init.
		RUN = new TourRun<>(done, NeoTour::practice);
		// The modifier wording the tour text uses, and which keys are still at their defaults.
		RUN.ctrlName(NeoKeys.ctrlName());
		RUN.keyDefaults(NeoKeys::isDefault);
		RUN.chestDemo(NeoTour::chest);
		// Matches what is on disk, so the first tick does not rewrite the file.
		savedFinished = done;
		SettingsSpec.handTutorial = true;
		// The builder's replay runs with inTree true, while the public replay() passes false.
		BuilderState.tutorial = () -> replay(true);
		BuilderState.helper = () -> RUN.help(Util.getMillis());
	}

	private static Practice<ItemStack, NeoRecipe> practice() {
		return new Practice<>(NeoBuilder.HOST, NeoRecipes.INDEX, NeoBuilder.READER, new ItemStack(Items.PISTON),
				new ItemStack(Items.IRON_INGOT), new ItemStack(Items.REDSTONE));
	}

	/** The practice chest: four materials, each with its stored count and the count the demo needs. */
	private static ChestDemo chest() {
		// Materials go to slots 10, 12, 14 and 16, for i = 0..3. Every other slot keeps a null key
		// and a count of 0.
		Object[] keys = new Object[27];
		long[] counts = new long[keys.length];
		Object[] want = {Items.OAK_PLANKS, Items.COBBLESTONE, Items.IRON_INGOT, Items.REDSTONE};
		long[] have = {24, 64, 9, 12};
		long[] need = {3, 4, 1, 1};
		for (int i = 0; i < want.length; i++) {
			keys[10 + 2 * i] = want[i];
			counts[10 + 2 * i] = have[i];
		}
		return new ChestDemo(keys, counts, want, need);
	}

	/** Whether this screen draws the tour over itself: the recipe page and the practice chest. */
	static boolean drawsOver(Screen s) {
		return NeoGoggle.recipePage(s) || s instanceof NeoPracticeChest;
	}

	/** While no screen is open, route the builder and guide hooks through the practice session, if there is one. */
	private static void show(Screen s) {
		// The practice session drives the hooks only while no screen is open. Any open screen
		// restores the real builder and guide.
		Practice<ItemStack, NeoRecipe> p = s == null ? RUN.practice() : null;
		NeoBuilder.S = p != null ? p.state : NeoBuilder.REAL;
		NeoGuide.TICK = p != null ? p.guide : NeoGuide.REAL;
	}

	/** Start the tour over and persist its state. */
	static void replay() {
		replay(false);
	}

	private static void replay(boolean inTree) {
		RUN.restart(inTree);
		save();
	}

	/** Whether the key is held together with its bound modifier. */
	private static boolean held(KeyMapping k) {
		// A key with no modifier counts as held on the key alone. CONTROL_OR_COMMAND and CONTROL
		// are checked separately.
		if (!down(k)) {
			return false;
		}
		return switch (k.getKeyModifier()) {
			case SHIFT -> NeoKeys.shift();
			case CONTROL_OR_COMMAND -> NeoKeys.ctrl();
			case CONTROL -> Minecraft.getInstance().hasControlDown();
			case ALT -> Minecraft.getInstance().hasAltDown();
			default -> true;
		};
	}

	/** The key's display name, its modifier prefix included. */
	private static String name(KeyMapping k) {
		KeyModifier m = k.getKeyModifier();
		// Null when the key has no modifier, so only the key's own name is shown.
		String mod = m == KeyModifier.SHIFT ? "Shift" : m == KeyModifier.CONTROL_OR_COMMAND ? NeoKeys.ctrlName() : m == KeyModifier.CONTROL ? "Ctrl" : m == KeyModifier.ALT ? "Alt" : null;
		return ViewKeys.combo(mod, k.getKey().getDisplayName().getString());
	}

	/** The finished flag lives in its own file. */
	private static void save() {
		// savedFinished is updated even when there is no file or the write fails, so tick does not
		// retry the write every frame.
		boolean done = RUN.tour.finished();
		savedFinished = done;
		if (file == null) {
			return;
		}
		try {
			NeoTree d = new NeoTree();
			d.putBoolean("done", done);
			NeoTree.write(d, file);
		} catch (Exception e) {
			AnrRoNeo.LOG.warn("[anrro] tutorial state not saved", e);
		}
	}

	/** Whether the key is physically held, read straight from the keyboard. */
	private static boolean down(KeyMapping k) {
		InputConstants.Key key = k.getKey();
		// Only keyboard bindings count, and a non-positive code such as an unbound key never reads
		// as held.
		return key.getType() == InputConstants.Type.KEYBOARD && key.getValue() > 0 && InputConstants.isKeyDown(key.getValue());
	}

	/** Where the step keys do anything. */
	private static boolean keysAct(Screen s) {
		return NeoKeys.allowed(s) || NeoKeys.overRecipeViewer(s)
				|| (NeoGoggle.recipePage(s) && !NeoRecipes.INDEX.searchFocused());
	}

	static void tick() {
		Minecraft mc = Minecraft.getInstance();
		// Cleared every tick, so Enter is never swallowed outside a world or with the builder off.
		hideEnter = false;
		if (mc.level != null && Settings.recipeBuilder) {
			Screen s = mc.gui.screen();
			boolean act = keysAct(s);
			boolean rawEnter = down(NeoKeys.KEYS[BuilderKeys.Action.ENTER.ordinal()]);
			// Any other screen arms the guard; it lifts only once Enter is released.
			if (s != null && !NeoGoggle.recipePage(s) && !(s instanceof NeoPracticeChest)) {
				enterGuard = true;
			} else if (!rawEnter) {
				enterGuard = false;
			}
			boolean skip = act && held(SKIP);
			// A press that began under another screen stays ignored until Enter is released and
			// pressed again.
			boolean enter = act && rawEnter && !enterGuard;
			// Help counts only when Shift matches the help key's bound modifier.
			boolean help = act && down(NeoKeys.KEYS[BuilderKeys.Action.HELP.ordinal()]) && NeoKeys.shift() == shiftHelp();
			// Fires on the press edge only, and only on the recipe page while its tip is shown.
			if (help && !helpHeld && NeoGoggle.recipePage(s) && NeoGoggle.tipShown()) {
				replay();
			}
			helpHeld = help;
			// Taken before RUN.tick, so presses are still drained on the tick the tour ends.
			boolean wasRunning = RUN.tour.running();
			RUN.chestShown(s instanceof NeoPracticeChest);
			hideEnter = RUN.tick(NeoBuilder.REAL, NeoGuide.REAL, NeoGoggle.recipePage(s), s == null, Util.getMillis(), !Tour.drawsOver(s != null, drawsOver(s)), enter, skip, NeoKeys::capLabel);
			// Open the practice chest when the tour asks for it, and close it once the demand changes.
			ChestDemo d = RUN.chest();
			// The chest opens only when no other screen is up; otherwise it waits for that screen
			// to close.
			if (d != null && s == null) {
				mc.gui.setScreen(NeoPracticeChest.of(d));
			} else if (s instanceof NeoPracticeChest pc) {
				// Compared by identity. A new demand object closes the chest, and the next tick
				// with no screen opens the new one.
				if (pc.demo() != d) {
					mc.gui.setScreen(null);
				} else {
					pc.sync();
				}
			}
			// Keep swallowing Enter while a guarded press is still held during the tour.
			if (RUN.tour.running() && enterGuard && rawEnter) {
				hideEnter = true;
			}
			// Runs after RUN.tick, so the hooks follow the practice session as it stands this
			// tick.
			show(s);
			// Presses the tour took are drained from every other mapping on the same key.
			if (wasRunning && (skip || hideEnter)) {
				drainOthers(SKIP, skip);
				drainOthers(NeoKeys.KEYS[BuilderKeys.Action.ENTER.ordinal()], hideEnter);
			}
			// Persist whenever the finished flag changes.
			if (RUN.tour.finished() != savedFinished) {
				save();
			}
			// Cache the key labels for drawing.
			String e = NeoKeys.capLabel(BuilderKeys.Action.ENTER);
			if (!e.equals(enterCap)) {
				enterCap = e;
			}
			String k = name(SKIP);
			if (!k.equals(skipCap)) {
				skipCap = k;
			}
			return;
		}
		// Outside a world or with the builder off, the hooks fall back to live reads.
		NeoBuilder.S = NeoBuilder.REAL;
		NeoGuide.TICK = NeoGuide.REAL;
	}

	/** Whether the help key is bound with Shift. */
	private static boolean shiftHelp() {
		return NeoKeys.KEYS[BuilderKeys.Action.HELP.ordinal()].getKeyModifier() == KeyModifier.SHIFT;
	}

	/** Remove the presses the tour swallowed from the frame's report. */
	static void filter(boolean[] pressed) {
		// Uses the hideEnter value from the latest tick.
		if (hideEnter) {
			pressed[BuilderKeys.Action.ENTER.ordinal()] = false;
		}
		RUN.filter(pressed, Util.getMillis());
	}

	/** Release every other mapping bound to the same key and clear the clicks it already queued. */
	private static void drainOthers(KeyMapping ours, boolean pressed) {
		if (!pressed) {
			return;
		}
		for (KeyMapping k : Minecraft.getInstance().options.keyMappings) {
			if (k != ours && k.getKey().equals(ours.getKey())) {
				// Empties the whole click queue, not just one click.
				while (k.consumeClick()) {
				}
				k.setDown(false);
			}
		}
	}

	/** Draw the tour on its own stratum, above whatever the screen has drawn. */
	static void draw(GuiGraphicsExtractor g) {
		// enterCap stays null until the first in-world tick with the builder on, so nothing is
		// drawn before that.
		if (RUN.showing() && enterCap != null) {
			Minecraft mc = Minecraft.getInstance();
			int w = mc.getWindow().getGuiScaledWidth(), h = mc.getWindow().getGuiScaledHeight();
			g.nextStratum();
			try {
				RUN.draw(NeoGfx.INSTANCE.on(g), enterCap, skipCap, w, h);
			} catch (Throwable t) {
				// A draw failure must not take the frame with it.
				AnrRoNeo.LOG.warn("[anrro] tutorial draw failed", t);
			}
		}
	}

	/** Records the recipe viewer's bounds while a tour step wants them. */
	static void viewer(int[] area) {
		// area must hold at least four ints, in the order x, y, width, height.
		if (area != null && TourSpots.wanted != null) {
			TourSpots.viewer(area[0], area[1], area[2], area[3], Util.getMillis());
		}
	}
}
