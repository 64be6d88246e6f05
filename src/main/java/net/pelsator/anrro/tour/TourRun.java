package net.pelsator.anrro.tour;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.pelsator.anrro.builder.BuildTree;
import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.builder.BuilderState;
import net.pelsator.anrro.drill.Gfx;
import net.pelsator.anrro.guided.GuideTick;

/** Runs the tutorial. It owns the {@link Tour} and the lesson's
 *  {@link Practice} sandbox, filters keys, and draws the hand with its note.
 *
 *  The renderer feeds each frame with {@link #tick} and may {@link #filter}
 *  the keys the lesson must not act on. Where the hand points is published
 *  through {@link TourSpots}. */
public final class TourRun<I, R> {

    /** The lesson. */
    public final Tour tour;

    private final Hand hand = new Hand();
    /** Maps the live scene tree to the lesson's nodes. */
    private final TourTree<I, R> tree = new TourTree<>();
    /** Reused each tick rather than allocated. */
    private final Tour.Facts facts = new Tour.Facts();
    /** Builds the lesson's scripted sandbox. */
    private final Supplier<Practice<I, R>> makePractice;
    /** The sandbox the running lesson works in, if it needs one. */
    private Practice<I,R> practice;
    /** The step the drawn text was built from. */
    private Tour.Step textFor;
    /** The drawn text. */
    private KeyText text;
    /** The text shown instead while the close confirm waits. */
    private KeyText closeText;
    /** The current bindings, to rebuild the text when they change. */
    private String keysOf;
    /** The enter caption, to rebuild {@link #enterKey} when it changes. */
    private String enterLabel;
    /** The skip caption, to rebuild {@link #skipKey} when it changes. */
    private String skipLabel;
    /** {@code {ENTER}} as the current bindings spell it; rebuilt only on change. */
    private KeyText.Key enterKey;
    /** {@code {SKIP}} as the current caption spells it; rebuilt only on change. */
    private KeyText.Key skipKey;

    /** Whether each action is still on its default binding, which decides
     *  whether its key token is drawn as a picture. All until told otherwise. */
    private Predicate<BuilderKeys.Action> defaults = a -> true;
    private String ctrl = "Ctrl";

    /** Whether the toggle key or VIEW was held at the last filter, so only a
     *  fresh press asks to close. */
    private boolean toggleHeld;
    /** Whether the current step hides the note box. */
    private boolean boxHidden;

    /** Set when the tour asks the sandbox to pretend; cleared once the sandbox
     *  has taken it or the ask no longer applies. */
    private boolean pretendAsked;

    /** How long {@link #help} holds the hand up. */
    public static final long HELP_MS = 3_000;
    /** When the hand went up, or {@link Long#MIN_VALUE}. */
    private long helpAt = Long.MIN_VALUE;
    /** Where the hand points, or {@code null} while the help pass is down. */
    private Tour.Pose helpPose;
    /** Whether this opening is the hand's first showing - the only moment the
     *  pose does a flourish. */
    private boolean flourish;
    /** Bumped by every {@link #help} press; advances which item the point names. */
    private int helpSeq = -1;
    /** The item the hand is pointing at. */
    private BuildTree.Node<I, R> helpItem;
    /** The plan {@link #helpItem} came off; a new plan clears the pick. */
    private Object helpFor;
    /** The choices shown for {@link #helpItem}. */
    private List<BuildTree.Node<I, R>> helpRow;
    /** Which tree view {@link #helpRow} was read off; a new view re-reads it. */
    private Object helpRowFor;
    /** What the hand's note says, {@code null} while the hand points alone. */
    private String helpSay;

    public static final String PICK_ROW = "Select one of these items";
    public static final String PICK_RECIPE = "select recipe";

    private Supplier<ChestDemo> makeChest;
    private ChestDemo chest;
    private boolean chestShown;

    /** Shows the hand for {@link #HELP_MS}; ignored while a lesson runs. */
    public void help(long now) {
        if (tour.running()) return;
        helpAt   = now;
        flourish = true;
        // Starts from -1, so the first press names item 0; each later press names the next item of
        // the same plan.
        helpSeq++;            // the next item of this plan, or the first again
        // Forces helper to pick again on its next call, even when the plan is unchanged.
        helpFor  = null;
    }

    /** Whether the tutorial puts the hand up - in a lesson passage or the help
     *  pass. */
    public boolean showing() { return tour.running() || helpPose != null; }

    /** The help pass: the hand rests at OK, or points at the element it names,
     *  published through {@link TourSpots}. */
    private void helper(BuilderState<I, R> s, long now) {
        // Everything the pass publishes is cleared first, so a stale point never outlives the help
        // window or a hidden tree.
        helpPose = null;
        helpSay  = null;
        TourSpots.wanted   = null;
        TourSpots.treeNode = null;
        TourSpots.treeRow  = null;
        // The sentinel is tested before the subtraction, so now - Long.MIN_VALUE is never
        // computed.
        if (helpAt == Long.MIN_VALUE || now - helpAt >= HELP_MS || !s.active()
                || s.loading() || s.tree() == null || s.tree().loading()) {
            helpAt = Long.MIN_VALUE;
            hand.hide();
            return;
        }
        BuildTree<I, R> t = s.tree();
        // on a new plan, pick the item this press names
        if (helpFor != t.planState()) {
            helpFor = t.planState();
            List<BuildTree.Node<I, R>> all = t.allToChoose();
            // floorMod keeps the index in range even if helpSeq wraps negative; with helpSeq 5 and
            // 3 items it picks index 2.
            helpItem = all.isEmpty() ? null : all.get(Math.floorMod(helpSeq, all.size()));
            helpRowFor = null;
        }
        BuildTree.Node<I, R> n = helpItem;      // climb to the nearest visible ancestor
        while (n != null && !t.visible(n)) n = n.parent;
        // The row is read only when the item itself is visible, and only once per view, not every
        // frame.
        if (n != null && n == helpItem && helpRowFor != t.view()) {
            helpRowFor = t.view();               // its choices, read once per view
            helpRow    = t.pickRow(n);
        }
        if (n != null && n == helpItem && !helpRow.isEmpty()) {
            // the item's choices are shown: point at the row and name the demand
            helpPose           = Tour.Pose.POINT;
            helpSay            = PICK_ROW;
            TourSpots.wanted   = Tour.Spot.ROW;
            TourSpots.treeRow  = helpRow;
        } else if (n != null) {
            helpPose = Tour.Pose.POINT;          // a branch to descend, or the item itself
            // A visible item is pointed at by its mark; an ancestor that hides it is pointed at in
            // the tree.
            TourSpots.wanted   = n.isItem() ? Tour.Spot.MARK : Tour.Spot.TREE;
            if (n.isItem()) helpSay = PICK_RECIPE;
            TourSpots.treeNode = n;
        } else {
            // No item to choose: the hand rests at OK over the tree root.
            helpPose           = Tour.Pose.OK;
            TourSpots.wanted   = Tour.Spot.TREE;
            TourSpots.treeNode = t.root();
        }
    }

    /** Configures the chest demo shown when a step takes from one. */
    public void chestDemo(Supplier<ChestDemo> make) { makeChest = make; }
    /** The demo chest, or {@code null}. */
    public ChestDemo chest() { return chest; }
    /** Supplied by the renderer, which is the only thing that draws the chest. */
    public void chestShown(boolean shown) { chestShown = shown; }
    /** The name the modifier goes by on this platform, used for {@code {CTRL}}. */
    public void ctrlName(String name) { ctrl = name; }
    /** Whether each bound key is still on its default binding; decides whether
     *  a key token is drawn as a picture. */
    public void keyDefaults(Predicate<BuilderKeys.Action> d) {
        this.defaults = d;
        keysOf = null;              // rebuild the text on the next tick
    }

    /** @param finished whether the lesson was completed before
     *  @param makePractice builds the lesson's scripted sandbox, or {@code null} */
    public TourRun(boolean finished, Supplier<Practice<I,R>> makePractice) {
        tour = new Tour(finished);
        this.makePractice = makePractice;
    }

    /** Starts the lesson over, dropping the sandbox. */
    public void restart(boolean inTree) {
        practice = null;
        tour.restart(inTree);
    }

    /** The sandbox of the running lesson, or {@code null}. */
    public Practice<I,R> practice() { return practice; }

    /** Advances one frame.
     *  @param s that frame's builder state
     *  @param guide that frame's guided-mode state
     *  @param recipeScreen whether the recipe-browser screen is open
     *  @param inWorld whether the player is in a world
     *  @param now the current time, ms
     *  @param paused whether the game is paused
     *  @param enterDown whether the enter key is down
     *  @param skipDown whether the skip key is down
     *  @param cap the live caption of a bound key
     *  @return what {@link Tour#keys} reports for this frame's keys */
    public boolean tick(BuilderState<I,R> s, GuideTick<I,R> guide,
                     boolean recipeScreen, boolean inWorld, long now, boolean paused,
                     boolean enterDown, boolean skipDown, Function<BuilderKeys.Action, String> cap) {
        // A finished tour keeps no sandbox but still runs the help pass.
        if (tour.finished()) { practice = null; helper(s, now); return false; }
        // a lesson's sandbox exists only while that lesson runs, so a fresh run
        // never inherits the last attempt
        boolean practicing = tour.running() && tour.step().practice() && makePractice != null;
        if (!practicing) practice = null;
        else if (practice == null) practice = makePractice.get();
        if (practice != null) {
            practice.open();
            // From here on, the frame reads the sandbox's state and guide instead of the live
            // ones.
            s     = practice.state;
            guide = practice.guide;
            tree.stopItem(practice::isStop);
            tree.gathered(practice::gathered);
        } else {
            // The hooks are cleared, so the live tree is never judged by a dropped sandbox.
            tree.stopItem(null);
            tree.gathered(null);
        }
        // A hidden tree is read as null, so no lesson node resolves while it is off screen.
        tree.read(s.active() ? s.tree() : null);
        Tour.Facts f = facts;
        f.recipeScreen   = recipeScreen;
        f.inWorld        = inWorld;
        f.now            = now;
        f.paused         = paused;
        f.treeShown      = s.active();
        // The guide counts as shown only while the tree is not.
        f.guideShown     = s.guidedShown() && !s.active();
        f.loading        = s.loading() || (s.tree() != null && s.tree().loading());
        // Runs after tree.read so the facts come from this frame's tree.
        tree.facts(f);
        f.stepsFinished  = guide.beat().count();
        f.planDone       = guide.planDone();
        f.chestDemo      = makeChest != null;
        f.chestOpen      = chestShown;
        f.chestDone      = chest != null && chest.done(now);
        // The tour advances on this frame's facts before the keys are judged against them.
        tour.tick(f);
        boolean hide = tour.keys(enterDown, skipDown, f);
        // the ask is held until the sandbox takes it or the step no longer wants it
        if (tour.takePretend()) pretendAsked = true;
        // The ask is dropped once the sandbox accepts it, or once there is no sandbox, no lesson,
        // or no pretending step.
        if (pretendAsked && (practice == null || !tour.running()
                        || !tour.step().pretends() || practice.pretend())) pretendAsked = false;
        // Only the sandbox receives this toggle; the live builder is untouched.
        if (tour.takeHideTree() && practice != null) practice.state.onKey(BuilderKeys.Action.TOGGLE, false);
        // The tick above may have finished the tour, so the sandbox is dropped in the same frame.
        if (tour.finished()) practice = null;

        // a chest step has the demo chest under it, only while it runs
        Tour.Step st  = tour.step();
        // Like the sandbox, the chest exists only during a chest step, so each run starts from a
        // fresh one.
        boolean asks   = tour.running() && st.chest() && makeChest != null;
        if (!asks) chest = null;
        else if (chest == null) chest = makeChest.get();

        boxHidden = tour.running() && st.hidesBox(tree.focusIs(st.node));
        Object node  = (tour.running() && st.node != Tour.Node.NONE) ? tree.node(st.node) : null;
        // the way node is pointed at by its mark once it is a choice
        Tour.Spot   spot = st.spot;
        // The target depends on whether the way node is currently a choice, so it is re-read every
        // frame.
        if (st.node == Tour.Node.WAY) spot = tree.isChoice(node)
                ? Tour.Spot.MARK : Tour.Spot.TREE;
        TourSpots.wanted   = tour.running() ? spot : null;
        TourSpots.treeNode = node;
        // the help pass points only while no passage runs
        if (!tour.running()) helper(s, now);

        // rebuild the lines when the step or the bindings change
        String keys = cap.apply(BuilderKeys.Action.UP) + cap.apply(BuilderKeys.Action.LEFT)
                + cap.apply(BuilderKeys.Action.RIGHT) + cap.apply(BuilderKeys.Action.ENTER)
                + cap.apply(BuilderKeys.Action.TOGGLE) + cap.apply(BuilderKeys.Action.HELP);
        // Steps are compared by identity; any change in the six captions also rebuilds, and so
        // does keyDefaults, which nulls keysOf.
        if (st != textFor || !keys.equals(keysOf)) {
            textFor = st;
            keysOf  = keys;
            // the key token a step writes, mapped to its action
            Function<String, BuilderKeys.Action> action = k -> switch (k) {
                case "UP"    -> BuilderKeys.Action.UP;
                case "LEFT"  -> BuilderKeys.Action.LEFT;
                case "RIGHT" -> BuilderKeys.Action.RIGHT;
                case "ENTER" -> BuilderKeys.Action.ENTER;
                // A step writes {H} for the toggle key.
                case "H"     -> BuilderKeys.Action.TOGGLE;
                case "HELP"  -> BuilderKeys.Action.HELP;
                default      -> null;
            };
            Function<String, String> label = k -> {
                // CTRL has no action, so it is never drawn as a picture and always shows the
                // platform name.
                if ("CTRL".equals(k)) return ctrl;
                BuilderKeys.Action a = action.apply(k);
                return a == null ? null : cap.apply(a);
            };
            // a token is drawn as a picture only while its key is on the default binding
            Predicate<String> picture = k -> {
                BuilderKeys.Action a = action.apply(k);
                return a != null && defaults.test(a);
            };
            // All three lines are rebuilt together, so the close and hint lines follow binding
            // changes as well.
            closeText = KeyText.of(Tour.CLOSE_TEXT, label, picture);
            pickText  = KeyText.of(Tour.PICK_HINT, label, picture);
            text = KeyText.of(st.text, label, picture);
        }
        return hide;
    }

    /** Suppresses what the lesson must not act on, in place.
     *  @param held that frame's keys, indexed by {@link BuilderKeys.Action} */
    public void filter(boolean[] held, long now) {
        if (practice != null && tour.running()) {
            // BACK never reaches a sandbox lesson.
            held[BuilderKeys.Action.BACK.ordinal()] = false;
            // enter works only where the step allows it
            if (!tour.treeEnter(facts, tree.focusIs(Tour.Node.STOP_ITEM), tree.focusIs(Tour.Node.BARE))) held[BuilderKeys.Action.ENTER.ordinal()] = false;
            // VIEW counts as the toggle key here
            boolean hDown = held[BuilderKeys.Action.TOGGLE.ordinal()] || held[BuilderKeys.Action.VIEW.ordinal()];
            if (!tour.treeToggle()) {
                // Only the frame the key goes down asks to close; holding it does not ask again.
                if (hDown && !toggleHeld) tour.askClose(now);   // the press, not the hold
                held[BuilderKeys.Action.TOGGLE.ordinal()] = false;
                held[BuilderKeys.Action.VIEW.ordinal()]   = false;
            } else held[BuilderKeys.Action.VIEW.ordinal()] = false;
            // Recorded after the filtering, from the raw state, so a blocked key still counts as
            // held on the next frame.
            toggleHeld = hDown;
        } else toggleHeld = false;
    }

    /** How long the modifier hint stays after a plain chest click. */
    static final long HINT_MS = 2_500;
    /** When the chest was last clicked without the modifier. */
    private long plainAt = -4611686018427387904L;
    /** The line shown after a plain chest click. */
    private KeyText pickText;

    /** A click on the demo chest; only a modifier click takes, and only in the
     *  take step. A plain click shows the modifier hint. */
    public void chestClick(int slot, boolean pick, long now) {
        if (chest == null) return;
        boolean take = tour.running() && tour.step() == Tour.Step.TAKE;
        // A plain click shows the hint in any step; a modifier click outside the take step does
        // nothing.
        if (!pick) plainAt = now;
        else if (take) chest.click(slot, true, now);
    }

    /** The line to draw, or {@code null} while there is nothing to say. */
    private KeyText shown(long now) {
        // The close confirm takes precedence over the hint and the step text.
        if (tour.closing(now)) return closeText;
        // Starts at Long.MIN_VALUE / 2 (-2^62), so now - plainAt stays positive and does not
        // overflow; the hint stays off until a plain click.
        return chest != null && now - plainAt < HINT_MS ? pickText : text;
    }

    public String shownText(long now) { KeyText t = shown(now); return t == null ? null : t.toString(); }

    /** Draws what the tutorial has to show over the screen. */
    public void draw(Gfx g, String enterCap, String skipCap, int screenW, int screenH) {
        if (helpPose != null && !tour.running()) {   // the help pass
            // The flourish plays only on the first frame after a press, and only in the OK pose.
            boolean adds  = flourish && helpPose == Tour.Pose.OK;
            HandDraw.point(g, hand, helpPose, adds,
                helpSay, screenW, screenH);
            // Cleared after one drawn frame, so later frames of the same opening draw plainly.
            flourish = false;
            return;
        }
        if (text == null) return;
        // the key plates are built only when the caption or the binding changes
        if (!enterCap.equals(enterLabel) || enterKey == null
                || enterKey.picture != defaults.test(BuilderKeys.Action.ENTER)) {
            enterLabel = enterCap;
            // Also rebuilt when ENTER moves on or off its default binding, since that switches it
            // between picture and text.
            enterKey   = KeyText.key("ENTER", enterCap, defaults.test(BuilderKeys.Action.ENTER));
        }
        if (!skipCap.equals(skipLabel)) {
            skipLabel = skipCap;
            // SKIP is always drawn as text.
            skipKey   = KeyText.key("SKIP", skipCap, false);
        }
        // The box stays visible while the close confirm waits, even on a step that hides it.
        HandDraw.draw(g, tour, hand, shown(g.millis()), boxHidden && !tour.closing(g.millis()),
                enterKey, skipKey, screenW, screenH);
    }
}
