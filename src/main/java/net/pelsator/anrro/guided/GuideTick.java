package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.ToLongFunction;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guide.Guide;

/**
 * The per-tick guide state: polls the inventory each tick, notices a screen opening and closing,
 * decides which step is current and what the chain shows, and hides or clears the HUD once the
 * queue is made. Game access goes through {@link GuideRead}, actions through {@link GuideHost}.
 */
public final class GuideTick<I, R> {

	private final GuideRead read;
	private final GuideHost<I, R> host;

	public GuideTick(GuideRead read, GuideHost<I, R> host) {
		this.read = read;
		this.host = host;
	}

	/** The engine {@code chain}/{@code step} are read from. */
	public StepEngine<I, R> engine() {
		return engine;
	}
	/** The step the guide points at. */
	public StepEngine.Step<I, R> step() {
		return step;
	}
	/** The chain the HUD shows. */
	public List<StepEngine.Crumb<I>> chain() {
		return chain;
	}
	/** The step just finished, held for its check-and-fade. */
	public StepEngine.Step<I, R> finished() {
		return finished;
	}
	/** The chain as it was when {@link #finished()} was set. */
	public List<StepEngine.Crumb<I>> finishedChain() {
		return finishedChain;
	}

	/** Whether the current step is a reached craft step with nothing left to craft. */
	public boolean planDone() {
		StepEngine.Step<I, R> s = step;
		return s != null && s.kind == StepEngine.Kind.CRAFT && s.crafts == 0 && s.reached();
	}

	public Beat beat() {
		return beat;
	}

	public StepHold hold() {
		return hold;
	}

	/** The last inventory seen by the tick. */
	Map<Object, Long> inventory = new HashMap<>();
	StepEngine<I, R> engine;
	StepEngine.Step<I, R> step;
	/** The chain the HUD draws as its checklist, refreshed together with the current step. */
	List<StepEngine.Crumb<I>> chain = new ArrayList<>();
	int ticks;
	private final Progress progress = new Progress();
	boolean screenOpen;
	Object planGoals;
	private boolean wasListed;
	private final Beat beat = new Beat();
	StepEngine.Step<I, R> finished;
	List<StepEngine.Crumb<I>> finishedChain = new ArrayList<>();
	int emptiedAt = -1;
	int keptDoneAt = -1;
	private boolean allMade;
	long stepHeld;
	StepEngine.Step<I, R> openStep;
	Set<String> openMachine = Collections.emptySet();
	boolean machineFound;
	int screenTicks;
	private static final int MACHINE_TICKS = 20;
	Object looked;
	private static final int REFRESH_TICKS = 20;
	private final StepHold hold = new StepHold();
	Map<Object, Long> latchedOn;
	StepEngine<I, R> latchedBy;

	/** A fresh engine for a plan, remembering the done steps when they are set to stay done. */
	private StepEngine<I, R> engine(GuidedPlan<I, R> plan) {
		// When steps are not set to stay done, null is passed, so nothing is remembered.
		return new StepEngine<I, R>(plan).remember(Settings.stepsStayDone ? host.doneSteps() : null);
	}

	/**
	 * Latches the engine on the real inventory, once per engine and inventory, and tells the host
	 * when the done steps changed.
	 */
	void latch(Map<Object, Long> real, Map<Object, Long> pending) {
		// This compares the engine by identity and the inventory by equality, so an unchanged pair
		// latches only once.
		if (engine != null && (engine != latchedBy || !real.equals(latchedOn))) {
			latchedOn = real;
			latchedBy = engine;
			if (engine.latch(k -> real.getOrDefault(k, 0L), pending)) {
				host.doneChanged();
			}
		}
	}

	/** Moves the chain browse {@code d} rows. */
	public void browse(int d) {
		if (chain != null) {
			hold.browse(d, chain);
		}
		host.tutorial(Guide.Event.GUIDE_BROWSED);
	}

	/** Signature of the last step taught (kind, key and waiting), so the same step isn't taught twice. */
	String taught = "";
	private int inventoryVersion;

	/** Fires the tutorial event for a newly shown step, only while the HUD is shown. */
	void teach(StepEngine.Step<I, R> s) {
		if (s == null || !host.shown())
			return;
		// A change in waiting alone counts as a new step and teaches again.
		String sig = s.kind + ":" + s.key + ":" + s.waiting;
		if (sig.equals(taught))
			return;
		// This is read before taught is overwritten, which is what lets the take be reported on
		// leaving.
		boolean wasTake = taught.startsWith(StepEngine.Kind.TAKE + ":");
		taught = sig;
		// Leaving a take step reports the take before the next step's event.
		if (wasTake && s.kind != StepEngine.Kind.TAKE) {
			host.tutorial(Guide.Event.GUIDE_TOOK);
		}
		if (s.kind == StepEngine.Kind.TAKE) {
			host.tutorial(Guide.Event.GUIDE_TAKE);
		} else if (s.waiting) {
			host.tutorial(Guide.Event.GUIDE_WAITING);
		} else {
			host.tutorial(Guide.Event.GUIDE_SHOWN);
		}
	}

	/** The browse cache: the engine and chain the cached browsed step was picked from. */
	StepEngine<I, R> browsedEngine;
	List<StepEngine.Crumb<I>> browsedChain;

	/** Whether the step on screen is a container step while the HUD is shown. */
	public boolean storageStepShown() {
		StepEngine.Step<I, R> s = beat.shown(read.millis(), finished, step);
		return s != null && s.kind.anyContainer() && host.shown();
	}

	/** Drops the browse hold and returns to tracking. */
	public void browseReset() {
		hold.release();
	}

	/** Called once per client tick. A failure drops the engine and is handed to the host. */
	public void tick() {
		// An empty queue leaves no done steps behind.
		if (read.player() && host.queue().size() == 0 && !host.doneSteps().isEmpty()) {
			host.doneSteps().clear();
			host.doneChanged();
		}
		boolean listed = host.queue().size() > 0;
		// The queue just emptied: forget the progress and the plan target.
		if (read.player() && wasListed && !listed) {
			progress.clear();
			planGoals = null;
		}
		wasListed = listed;
		// Resetting screenOpen makes the next open screen count as a fresh opening.
		if (!host.planned() || !read.player()) {
			engine = null;
			step = null;
			screenOpen = false;
			return;
		}
		try {
			Map<Object, Long> now = read.held(true);
			boolean open = read.screenOpen();

			if (open && !screenOpen) {
				hold.screenOpened(read.screenOfABlock());
				host.screenOpened();
				screenTicks = 0;
				machineFound = false;
				openMachine = read.openedMachine();
				if (ScreenStep.workOut(engine != null)) {
					if (!now.equals(inventory))
						inventoryVersion++;
					inventory = now;
					GuidedPlan<I, R> inScreen = host.plan();
					if (inScreen != null)
						planGoals = inScreen.goals.keySet();
					engine = inScreen == null ? null : engine(inScreen);
					if (engine != null) {
						Map<Object, Long> pending = progress.pending(inventory);
						step = engine.current(this::have, pending, openMachine);
						chain = engine.chain(this::have, pending, openMachine);
					}
				}
				// needed() reads the engine just rebuilt, and returns an empty map without an
				// engine or a machine.
				progress.opened(openMachine, inventory, needed(openMachine));
				// Re-choose after recording the opened machine, so its pending counts are used.
				if (engine != null && !openMachine.isEmpty()) {
					Map<Object, Long> pending = progress.pending(inventory);
					step = engine.current(this::have, pending, openMachine);
					chain = engine.chain(this::have, pending, openMachine);
				}
				openStep = step;
				// This is the baseline for made(): the widened count of the step's item when the
				// screen opened.
				stepHeld = step != null && step.key != null ? counted(inventory).applyAsLong(step.key) : 0;
			}
			// Hovering a card of another plan re-targets the open screen to that plan.
			if (open && screenOpen && read.cardOver()) {
				GuidedPlan<I, R> under = host.plan();
				// This compares plans by identity. Only openStep is re-chosen here; step follows
				// it through shown further down.
				if (under != null && (engine == null || engine.plan() != under)) {
					planGoals = under.goals.keySet();
					engine = engine(under);
					Map<Object, Long> pending = progress.pending(inventory);
					openStep = engine.current(this::have, pending, openMachine);
					chain = engine.chain(this::have, pending, openMachine);
					stepHeld = openStep != null && openStep.key != null ? counted(inventory).applyAsLong(openStep.key) : 0;
				}
			}
			boolean closing = !open && screenOpen;
			screenOpen = open;

			if (open) {
				if (engine != null) {
					progress.inScreen(engine.plan(), now, read.millis());
				}
				// Inside a machine the counts include the machine's own slots.
				Map<Object, Long> held = openMachine.isEmpty() ? now : read.withMachine(now);
				// Until the step is found at this machine, re-choose against the machine view for up to MACHINE_TICKS ticks.
				if (engine != null && !openMachine.isEmpty() && !machineFound && screenTicks++ < MACHINE_TICKS) {
					Map<Object, Long> pending = progress.pending(inventory);
					if (engine.here(k -> held.getOrDefault(k, 0L), pending, openMachine) != null) {
						machineFound = true;
						openStep = engine.current(k -> held.getOrDefault(k, 0L), pending, openMachine);
						chain = engine.chain(k -> held.getOrDefault(k, 0L), pending, openMachine);
						stepHeld = openStep != null && openStep.key != null ? counted(held).applyAsLong(openStep.key) : 0;
						host.somethingHere();
						teach(openStep);
					}
				}
				StepEngine.Step<I, R> shown = openStep == null ? null : openStep.progressed(counted(held), made(openStep, held));
				Map<Object, Long> real = read.held(false);
				latch(real, progress.pending(inventory));
				// The open step finishes in this screen: show its check and move on to the next step.
				if (shown != null && engine != null && !openStep.reached() && Beat.finishesInScreen(openStep.progressed(counted(real), made(openStep, real)))) {
					finished = shown;
					finishedChain = chain;
					beat.start(read.millis());
					if (host.shown())
						host.tutorial(Guide.Event.GUIDE_MOVED_ON);
					// While a screen is open, inventory still holds the snapshot from opening, so
					// have() reads that snapshot and not the live counts.
					Map<Object, Long> pending = progress.pending(now);
					openStep = engine.current(k -> held.getOrDefault(k, 0L), pending, openMachine);
					chain = engine.chain(k -> held.getOrDefault(k, 0L), pending, openMachine);
					stepHeld = openStep != null && openStep.key != null ? counted(held).applyAsLong(openStep.key) : 0;
					shown = openStep;
					teach(shown);
					// When removing would empty the queue, only the queue version is marked here;
					// closeIfEmptied clears the queue after the finished beat.
					if (Settings.finishedItems == ItemQueue.Finished.REMOVE
							&& ItemQueue.empties(Settings.finishedItems, engine.finished(k -> real.getOrDefault(k, 0L)), host.queue().size())) {
						emptiedAt = host.queue().version();
					}
					madeAll(engine.finished(k -> real.getOrDefault(k, 0L)));
				}
				step = shown;
				// In a plain container, a take step from its contents wins over the shown step.
				if (engine != null && openMachine.isEmpty()) {
					Map<Object, Long> box = read.container();
					// An empty container skips the take lookup; a take step replaces the shown
					// step while it exists.
					StepEngine.Step<I, R> t = box.isEmpty() ? null : engine.take(k -> held.getOrDefault(k, 0L), progress.pending(inventory), box);
					step = t != null ? t : shown;
					if (t != null)
						host.somethingHere();
					if (t != null)
						host.takeMarks(t);
					teach(step);
				}
				closeIfEmptied();
				return;
			}
			if (closing) {
				// On close, the step reverts to the one chosen at opening, so a take step from the
				// container does not outlive it.
				step = openStep;
				host.screenClosed();
			}
			Set<String> context = LookPick.context(Settings.lookPicksStep, read::lookedAt);
			// An empty context is normalised to null, so "nothing looked at" compares equal
			// however it is produced.
			Object lk = context.isEmpty() ? null : context;
			boolean turned = !Objects.equals(lk, looked);
			looked = lk;
			if (closing && engine != null) {
				progress.closed(engine.plan(), now, host::cookMillis, read.millis());
			}
			boolean changed = !now.equals(inventory);
			inventory = now;
			if (changed) {
				inventoryVersion++;
				host.inventoryChanged();
			}
			progress.update(now);
			// Re-choose on a change, a close, a turn, or every REFRESH_TICKS ticks.
			if (engine == null || changed || closing || turned || ++ticks >= REFRESH_TICKS) {
				ticks = 0;
				GuidedPlan<I, R> plan = host.plan();
				// A same plan means equal goal key sets; the engine itself is rebuilt only when
				// host.plan() returns a different object.
				boolean samePlan = plan != null && plan.goals.keySet().equals(planGoals);
				if (plan != null && !samePlan)
					planGoals = plan.goals.keySet();
				if (plan == null)
					engine = null;
				else if (engine == null || engine.plan() != plan)
					engine = engine(plan);
				else
					engine.remember(Settings.stepsStayDone ? host.doneSteps() : null);
				Map<Object, Long> pending = progress.pending(now);
				if (engine != null)
					latch(now, pending);
				/* The step before it moves, kept for the finished check. */
				StepEngine.Step<I, R> before = step;
				List<StepEngine.Crumb<I>> chainBefore = chain;
				step = engine == null ? null : engine.current(this::have, pending, context);
				chain = engine == null ? new ArrayList<>() : engine.chain(this::have, pending, context);
				// A finished beat is only considered when the inventory changed under the same
				// goals.
				if (samePlan && changed) {
					moved(before, chainBefore, plan);
				}
				// This must stay after moved(), which measures the gain against the stepHeld taken
				// for the previous step.
				stepHeld = step != null && step.key != null ? counted(inventory).applyAsLong(step.key) : 0;
				teach(step);
			}
			if (engine != null && changed)
				madeAll(engine.finished(this::have));
			// Removing as you collect, outside a screen: finished items leave the queue.
			if (engine != null && changed && Settings.finishedItems == ItemQueue.Finished.REMOVE) {
				ItemQueue<I> q = host.queue();
				List<Object> done = engine.finished(this::have);
				// When the queue would empty, nothing is removed now; the clear waits for the
				// beat.
				if (ItemQueue.empties(Settings.finishedItems, done, q.size())) {
					// The queue would empty: clear it later, after the finished beat.
					emptiedAt = q.version();
				} else {
					boolean gone = false;
					for (Object k : ItemQueue.leaving(Settings.finishedItems, done, q.size())) {
						// |= rather than || so that every leaving key is removed.
						gone |= q.remove(k);
					}
					if (gone) {
						host.queueChanged();
					}
				}
			}
			closeIfEmptied();
		} catch (Throwable t) {
			engine = null;
			step = null;
			host.failed(t);
		}
	}

	/** Notes when the whole queue has just become made, so a kept list can hide the HUD. */
	private void madeAll(List<Object> finished) {
		// keptDoneAt is marked only on the change from not all made to all made, and only with
		// KEEP.
		boolean all = ItemQueue.allMade(finished, host.queue().size());
		if (all && !allMade && Settings.finishedItems == ItemQueue.Finished.KEEP)
			keptDoneAt = host.queue().version();
		allMade = all;
	}

	/** Hides or clears once the finished beat is over; a queue change since the mark cancels it. */
	private void closeIfEmptied() {
		// Any queue change since the mark cancels the pending hide.
		if (keptDoneAt >= 0 && host.queue().version() != keptDoneAt)
			keptDoneAt = -1;
		if (ItemQueue.closesNow(keptDoneAt >= 0, beat.showsFinished(read.millis()))) {
			keptDoneAt = -1;
			host.hide();
		}
		if (emptiedAt >= 0 && host.queue().version() != emptiedAt)
			emptiedAt = -1;
		if (ItemQueue.closesNow(emptiedAt >= 0, beat.showsFinished(read.millis()))) {
			emptiedAt = -1;
			host.clear();
		}
	}

	/** Starts the finished beat for the step left behind, if the move finished it. */
	void moved(StepEngine.Step<I, R> before, List<StepEngine.Crumb<I>> chainBefore, GuidedPlan<I, R> plan) {
		if (before == null)
			return;
		// Without a key on the old step, only a change of kind or a missing step counts as a move.
		boolean moved = step == null || step.kind != before.kind || (before.key != null && !before.key.equals(step.key));
		boolean target = before.key != null && plan.goals.containsKey(before.key);
		boolean gatherDone = true;
		// Every keyless crumb of the new chain must be DONE; an empty chain counts as gathered.
		for (StepEngine.Crumb<I> c : chain) {
			if (c.key == null && c.mark != StepEngine.Mark.DONE)
				gatherDone = false;
		}
		long heldNow = before.key != null ? counted(inventory).applyAsLong(before.key) : 0;
		if (Beat.finished(before, moved, target, stepHeld, heldNow, gatherDone)) {
			// For example, stepHeld 3 and heldNow 7 give a finished step progressed by 4.
			finished = before.progressed(this::have, heldNow - stepHeld);
			finishedChain = chainBefore;
			beat.start(read.millis());
			if (host.shown())
				host.tutorial(Guide.Event.GUIDE_MOVED_ON);
		}
	}

	/** A count function over {@code held}, widened by the engine to the items it accepts. */
	private ToLongFunction<Object> counted(Map<Object, Long> held) {
		ToLongFunction<Object> exact = k -> held.getOrDefault(k, 0L);
		StepEngine<I, R> e = engine;
		// Without an engine, only exact keys are counted.
		return e == null ? exact : e.accepting(exact);
	}

	/** How much of the step's item was made since {@link #stepHeld} was taken. */
	long made(StepEngine.Step<I, R> s, Map<Object, Long> held) {
		// This can be negative when items were used up; for example, stepHeld 5 and a count of 2
		// give -3.
		return s.key == null ? 0 : counted(held).applyAsLong(s.key) - stepHeld;
	}

	/** The crafts still needed for the non-grid recipes of the opened machine, by key. */
	private Map<Object, Long> needed(Set<String> machine) {
		Map<Object, Long> out = new HashMap<>();
		if (engine == null || machine.isEmpty())
			return out;
		Map<Object, Long> pending = progress.pending(inventory);
		for (GuidedPlan.Craft<I, R> c : engine.plan().crafts.values()) {
			// Grid recipes, and recipes whose category the machine lacks, are skipped.
			if (c.grid || !machine.contains(c.category))
				continue;
			StepEngine.Step<I, R> s = engine.at(this::have, pending, c.key);
			if (s != null)
				out.put(c.key, s.crafts);
		}
		return out;
	}

	public long readyAt(Object key) {
		return progress.readyAt(key);
	}

	public long millis() {
		return read.millis();
	}

	public ItemQueue<I> queue() {
		return host.queue();
	}

	/** Bumped whenever the tracked inventory changes. */
	public int inventoryVersion() {
		return inventoryVersion;
	}

	public long have(Object key) {
		Long n = inventory.get(key);
		return n == null ? 0 : n;
	}

	public StepEngine.Step<I, R> browsed(int idx) {
		// The cache is keyed by identity, and the chain list is replaced on every re-choose, so a
		// re-choose always invalidates it. idx must be a valid row of chain, and engine must be
		// non-null.
		if (browsedEngine != engine || browsedChain != chain || browsedIdx != idx) {
			browsedStep = engine.at(this::have, progress.pending(inventory), chain.get(idx).key);
			browsedEngine = engine;
			browsedChain = chain;
			browsedIdx = idx;
		}
		return browsedStep;
	}

	/** The row the cached browsed step is for; -1 is no row. */
	int browsedIdx = -1;
	StepEngine.Step<I, R> browsedStep;
}
