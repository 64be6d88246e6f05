package net.pelsator.anrro.tour;

import java.util.function.Function;

/**
 * The beginner tour as a state machine. Pure logic: the screens feed it {@link Facts}
 * and key presses, and display its current {@link Step}.
 */
public final class Tour {
    /** Where a step's text points. */
    public enum Spot {
        GOGGLE, QUEUE, TREE, MARK, ROW, PANE, KEYS, TOGGLE_KEY,
        /** The guide card. */
        CARD,
        CHEST, BOX
    }

    /** The guide's pose for a step. */
    public enum Pose {
        POINT,
        /** Steps the player acts on. */
        CLICK,
        /** Steps done. */
        OK,
        WAVE
    }

    /** The tree node a step is about. */
    public enum Node {
        NONE,
        ROOT,
        CHOICE,
        WAY,
        FOCUS,
        GREEN,
        STOP_ITEM,
        BARE
    }

    /** What a step is: an action the player must take, or teaching text. */
    public enum Kind {
        DO, READ
    }

    /** The part of the tour a step belongs to. */
    public enum Part {
        VIEWER, TREE, CARD
    }

    /**
     * Steps in tour order. part(), title() and practice() compare ordinals, so moving a constant
     * can move it into another part.
     */
    public enum Step {
        WELCOME(Kind.DO, Spot.GOGGLE, Node.NONE, Pose.CLICK,    "Click here to start the tutorial"),
        GOGGLE (Kind.READ, Spot.GOGGLE, Node.NONE, Pose.POINT,   "The goggle adds this item to the Recipe Queue"),
        QUEUE  (Kind.READ, Spot.QUEUE, Node.NONE, Pose.POINT,   "This is a list of items to be crafted"),
        ROWS   (Kind.READ, Spot.QUEUE, Node.NONE, Pose.POINT,   "Click on a row to open it, right-click to remove it"),
        CLOSE  (Kind.DO, Spot.BOX, Node.NONE, Pose.CLICK,   "Now, press ESC until you're back in the world, and continue the tutorial"),
        PRACTICE(Kind.READ, Spot.BOX, Node.NONE, Pose.WAVE,    "This window plans how to make an item. Let's practise on a Piston. Don't worry, your Recipe Queue is safe"),
        TARGET (Kind.READ, Spot.TREE, Node.ROOT, Pose.POINT,   "The item we are making, its ingredients are shown above"),
        PANE   (Kind.READ, Spot.PANE, Node.NONE, Pose.POINT,   "This side: shows information about the item you're on, including its recipe"),
        KEYS   (Kind.READ, Spot.KEYS, Node.NONE, Pose.POINT,   "Check out the bindings for various actions"),
        MARKER (Kind.READ, Spot.MARK, Node.CHOICE, Pose.POINT,   "The marker {MARK} means this item is not ready, its recipe needs to be picked"),
        CLIMB  (Kind.DO, Spot.MARK, Node.WAY, Pose.CLICK,   "Use {UP} {LEFT} {RIGHT} to go to the marker {MARK}"),
        MOD    (Kind.DO, Spot.TREE, Node.WAY, Pose.CLICK,   "Oh, two mods make the same item. {LEFT} {RIGHT} to see each mod, {UP} to see its recipes"),
        PICK   (Kind.DO, Spot.TREE, Node.WAY, Pose.CLICK,   "This item can be made with several recipes. Press {ENTER} to use this one"),
        VARIANT(Kind.DO, Spot.TREE, Node.WAY, Pose.CLICK,   "A recipe accepts any of these. Press {ENTER} to use this one"),
        JOINS  (Kind.READ, Spot.TREE, Node.FOCUS, Pose.OK,      "Selected! Item is now part of the plan"),
        STOP   (Kind.DO, Spot.TREE, Node.STOP_ITEM, Pose.CLICK,   "You get Redstone by mining it, no need to plan its recipe. Press {ENTER} to {STOP} stop here, just gather it"),
        CONFIRM(Kind.DO, Spot.TREE, Node.BARE, Pose.CLICK,   "No {MARK} here. Press {ENTER} to {CHECK} make it"),
        GREEN  (Kind.READ, Spot.TREE, Node.GREEN, Pose.OK,      "A green {CHECK} means all is decided above it"),
        START  (Kind.DO, Spot.TOGGLE_KEY, Node.NONE, Pose.CLICK,   "Planning done! Press {H} to hide the tree"),
        CARD   (Kind.READ, Spot.CARD, Node.NONE, Pose.POINT,   "This guide card shows one step at a time. {LEFT} {RIGHT} to peek at steps"),
        CHECKED(Kind.READ, Spot.CARD, Node.NONE, Pose.POINT,   "Each step is automatically checked once you have crafted or gathered the item"),
        CHEST(Kind.READ, Spot.CHEST, Node.NONE, Pose.POINT,   "In a chest, the gold number on a slot is how many the step needs from it"),
        TAKE (Kind.DO, Spot.CHEST, Node.NONE, Pose.CLICK,   "{CTRL}+click each marked slot to take only what the step needs, the rest stays"),
        PRETEND(Kind.DO, Spot.CARD, Node.NONE, Pose.CLICK, "We're in practice mode. {ENTER} pretends you did this step"),
        DONE   (Kind.READ, Spot.CARD, Node.NONE, Pose.OK,      "Done {CHECK} The card moves on"),
        FINISH (Kind.DO, Spot.CARD, Node.NONE, Pose.CLICK,   "{ENTER} until the Piston is made"),
        PLAN_DONE(Kind.READ, Spot.BOX, Node.NONE, Pose.OK,      "All done! Now you can plan and craft your own items! Hold {HELP} on the recipe tree to restart the tutorial");

        public final Kind kind;
        public final Spot spot;
        public final Node node;
        public final Pose pose;
        public final String text;

        Step(Kind kind, Spot spot, Node node, Pose pose, String text) {
            this.kind = kind;
            this.spot = spot;
            this.node = node;
            this.pose = pose;
            this.text = text;
        }

        /** Whether the guide's box is hidden for this step. */
        public boolean hidesBox(boolean onTarget) {
            switch (this) {
                case CLIMB:
                    return true;
                case PICK:
                case VARIANT:
                case STOP:
                case CONFIRM:
                    // hidden until the focus is on the step's subject
                    return !onTarget;
                default:
                    return false;
            }
        }

        /** Which part of the tour this step belongs to (see {@link Part}). */
        public Part part() {
            // WELCOME to CLOSE is VIEWER, PRACTICE to START is TREE, and CARD to PLAN_DONE is
            // CARD.
            return ordinal() <= CLOSE.ordinal() ? Part.VIEWER
                    : ordinal() < CARD.ordinal() ? Part.TREE : Part.CARD;
        }

        /** This step's label plus its position within its part: "Pick a recipe 5/14". */
        public String title() {
            // Example: PICK is the 8th of the 14 TREE steps, which gives "Pick a recipe 8/14".
            int pos = 0, count = 0;
            for (Step s : values()) {
                if (s.part() == part()) {
                    count++;
                    if (s.ordinal() <= ordinal()) {
                        pos++;
                    }
                }
            }
            return name(this) + " " + pos + "/" + count;
        }

        private static String name(Step s) {
            switch (s) {
                case WELCOME:
                    return "Welcome";
                case GOGGLE:
                    return "The goggle";
                case QUEUE:
                case ROWS:
                    return "Recipe Queue";
                case CLOSE:
                    return "Back to the world";
                case PRACTICE:
                    return "Practice";
                case TARGET:
                    return "The tree";
                case PANE:
                    return "Side panel";
                case KEYS:
                    return "Keys";
                case MARKER:
                    return "Marker";
                case CLIMB:
                    return "Choices";
                case MOD:
                    return "Pick a mod";
                case PICK:
                    return "Pick a recipe";
                case VARIANT:
                    return "Pick a variant";
                case JOINS:
                    return "Selected";
                case STOP:
                    return "Stop here";
                case CONFIRM:
                    return "Confirm";
                case GREEN:
                    return "Green mark";
                case START:
                    return "Start crafting";
                case CARD:
                case CHECKED:
                    return "Guide card";
                case CHEST:
                case TAKE:
                    return "Chest";
                case PRETEND:
                case FINISH:
                    return "Crafting";
                case DONE:
                    return "Step done";
                default:
                    return "All done";
            }
        }

        /** The two steps whose Enter pretends a card step was done. */
        public boolean pretends() {
            return this == PRETEND || this == FINISH;
        }

        /** The two steps that teach the chest. */
        public boolean chest() {
            return this == CHEST || this == TAKE;
        }

        /** Whether this step is in the practice plan. */
        public boolean practice() {
            // PRACTICE and every step declared after it.
            return ordinal() >= PRACTICE.ordinal();
        }
    }

    /** How long a READ step waits before it advances on its own. Measured in active
     *  frame time by {@link #tick}, not by the wall clock. */
    public static final long READ_MS = 15_000;
    /**
     * Long.MIN_VALUE means no frame has been seen yet, so the first tick counts no time.
     */
    private long lastNow = Long.MIN_VALUE;
    /**
     * Active time spent in the current step. go resets it to zero.
     */
    private long waited;

    /** Progress of a READ step's wait: 0 at its start, 1 when it moves on, -1 for a
     *  DO step, which waits on the player. */
    public float progress() {
        // Example: a wait of 7,500 ms gives 0.5. The value is capped at 1 because waited can pass
        // READ_MS before the step moves on.
        return step.kind == Kind.READ ? Math.min(1, waited / (float) READ_MS) : -1;
    }

    /**
     * Readings from the screens for one frame, used by tick, keys and treeEnter. remaining,
     * undecided and stepsFinished are compared with readings taken when the step began.
     */
    public static final class Facts {
        public long now;
        /** Game paused: the READ wait does not count. */
        public boolean paused;
        public boolean recipeScreen;
        public boolean inWorld;
        public boolean treeShown;
        public boolean guideShown;
        /** The tree is still loading. */
        public boolean loading;
        public int remaining;
        public boolean optionFocused;
        public boolean onPick;
        /** What the focus sits on. */
        public Focus focus = Focus.ITEM;
        public boolean green;
        public boolean stopShown;
        public boolean stopped;
        /** Undecided items left in the plan. */
        public int undecided;
        /** Steps the card has finished. */
        public int stepsFinished;
        public boolean planDone;
        /** The chest steps are shown in this practice. */
        public boolean chestDemo;
        public boolean chestOpen;
        public boolean chestDone;
    }

    /** Which rung the tree focus is on. */
    public enum Focus {
        ITEM, MOD, RECIPE, VARIANT
    }

    private Step step = Step.WELCOME;
    private int goggles;
    /**
     * Readings taken by go when the current step began. A difference from them means the player
     * acted during this step.
     */
    private int gogglesAt;
    private int remainingAt;
    private int stepsAt;
    private int undecidedAt;
    /**
     * Together with skipHeld, this makes each key act once per press rather than on every frame it
     * is held.
     */
    private boolean enterHeld;
    /** The current press was taken by a tutorial step. */
    private boolean enterSwallowed;
    private boolean skipHeld;
    /** The chest was seen open during this CHEST/TAKE stint. */
    private boolean chestSeen;
    /** Enter was pressed on a pretending step; taken once by {@link #takePretend}. */
    private boolean pretend;
    private boolean stopTaught;
    private boolean confirmTaught;
    private boolean joinsTaught;
    private boolean finished;
    private boolean started;

    /**
     * Passing true starts the tour as already done, so tick does nothing until restart.
     */
    public Tour(boolean finished) {
        this.finished = finished;
    }

    public boolean finished() {
        return finished;
    }

    public boolean running() {
        return !finished && started;
    }

    public Step step() {
        return step;
    }

    /** When closing was first asked, or {@code Long.MIN_VALUE} when it was not. */
    private long closeAskedAt = Long.MIN_VALUE;
    public static final long CLOSE_CONFIRM_MS = 5000L;
    public static final String CLOSE_TEXT = "This will close the tutorial. {H} again to confirm";
    public static final String PICK_HINT = "Use {CTRL}+click instead";

    /** A first ask arms the close; a second within {@link #CLOSE_CONFIRM_MS} ends the tour. */
    public void askClose(long now) {
        if (!running()) {
            return;
        }
        // Example: after an ask at 10,000 ms, a second ask before 15,000 ends the tour, while one
        // at 15,000 or later arms it again.
        if (closing(now)) {
            finished = true;
            closeAskedAt = Long.MIN_VALUE;
        } else {
            closeAskedAt = now;
        }
    }

    public boolean closing(long now) {
        // go clears the arm on any step change, so a close that was armed does not carry into the
        // next step.
        return running() && closeAskedAt != Long.MIN_VALUE && now - closeAskedAt < CLOSE_CONFIRM_MS;
    }

    /** Whether the tree may act on Enter in this step. */
    public boolean treeEnter(Facts facts, boolean stopHere, boolean noMarker) {
        // Outside the tour, the tree handles Enter as usual.
        if (!running()) return true;
        // Enter reaches the tree only in the steps that teach a tree action, and only when the
        // focus is on their subject.
        return switch (step) {
            case PICK, VARIANT -> facts.onPick;
            case STOP -> stopHere;
            case CONFIRM -> noMarker;
            default -> false;
        };
    }

    /** Whether the tree may be toggled: always outside the tour, only on START inside it. */
    public boolean treeToggle() {
        return !running() || step == Step.START;
    }

    public void restart() {
        restart(false);
    }

    /** Restarts the tour, at PRACTICE when inside the tree, else at WELCOME. */
    public void restart(boolean inTree) {
        finished = false;
        // When not inside the tree, the tour stays idle until tick sees the recipe screen or the
        // tree.
        started = inTree;
        joinsTaught = false;
        confirmTaught = false;
        stopTaught = false;
        // With null facts, the readings are set to zero until the next go.
        go(inTree ? Step.PRACTICE : Step.WELCOME, null);
    }

    public void goggled() {
        // WELCOME moves on when this count differs from its reading.
        goggles++;
    }

    /** Set when Enter is pressed on START; taken once by {@link #takeHideTree}. */
    private boolean hideTree;

    /** Takes a pending hide-tree request (one shot). */
    public boolean takeHideTree() {
        boolean q = hideTree;
        hideTree = false;
        return q;
    }

    /** Takes a pending pretend (one shot). */
    public boolean takePretend() {
        boolean p = pretend;
        pretend = false;
        return p;
    }

    /**
     * One frame's facts: counts the READ wait, starts the tour, advances a READ step
     * whose wait ran out, then advances on the facts until the step settles.
     */
    public void tick(Facts facts) {
        if (finished) {
            return;
        }
        /* Only unpaused frame time counts, and a single gap counts at most a second. */
        long frame = lastNow == Long.MIN_VALUE ? 0 : Math.max(0, Math.min(1000, facts.now - lastNow));
        lastNow = facts.now;
        if (!facts.paused) waited += frame;
        // The tour starts on the first frame that shows the recipe screen or the tree. The go call
        // below drops any wait counted before then.
        if (!started) {
            if (!facts.recipeScreen && !facts.treeShown) {
                return;
            }
            started = true;
            go(facts.recipeScreen ? Step.WELCOME : Step.PRACTICE, facts);
        }
        // Only PLAN_DONE has no next step, so its wait running out ends the tour.
        if (step.kind == Kind.READ && waited >= READ_MS) {
            Step next = after(step, facts);
            if (next == null)
                finished = true;
            else
                go(next, facts);
        }
        /* Advance until the step settles, bounded by the number of steps. */
        for (int guard = 0; guard < Step.values().length; guard++) {
            Step before = step;
            advance(facts);
            if (step == before)
                break;
        }
    }

    private void advance(Facts facts) {
        switch (step) {
            case WELCOME:
                // goggled was called since this step began.
                if (goggles != gogglesAt) {
                    go(Step.GOGGLE, facts);
                } else if (facts.inWorld) {
                    go(Step.PRACTICE, facts);
                }
                break;
            case GOGGLE:
            case QUEUE:
            case ROWS:
            case CLOSE:
                // Reaching the world from any viewer step jumps straight to the practice.
                if (facts.inWorld) {
                    go(Step.PRACTICE, facts);
                }
                break;
            case CLIMB:
            case MOD:
            case PICK:
            case VARIANT:
                /* Driven by where the focus sits. */
                Step route = route(facts);
                if (route != step) {
                    go(route, facts);
                }
                break;
            case STOP:
                // The step counts as done when the item is stopped or when the stop option is no
                // longer shown.
                if (facts.stopped || !facts.stopShown) {
                    stopTaught = true;
                    go(choices(facts), facts);
                }
                break;
            case CONFIRM:
                // Fewer undecided items than when the step began means one was confirmed.
                if (facts.undecided < undecidedAt || facts.undecided == 0) {
                    confirmTaught = true;
                    go(choices(facts), facts);
                }
                break;
            case GREEN:
                if (!facts.green) {
                    // GREEN holds only while the green mark is shown.
                    go(facts.remaining > 0 ? Step.CLIMB : Step.START, facts);
                }
                break;
            // Showing the guide moves on to the card. New remaining choices send the player back
            // to CLIMB.
            case START:
                if (facts.guideShown)
                    go(Step.CARD, facts);
                else if (facts.remaining > 0)
                    go(Step.CLIMB, facts);
                break;
            case CHEST:
            case TAKE:
                /* Closing the chest moves on, but only after it was seen open. */
                if (facts.chestOpen)
                    chestSeen = true;
                else if (chestSeen)
                    go(Step.PRETEND, facts);
                // TAKE also moves on when the chest is done, even if it is still open. If the line
                // above already moved to PRETEND, step is no longer TAKE and this check is
                // skipped.
                if (step == Step.TAKE && facts.chestDone)
                    go(Step.PRETEND, facts);
                break;
            // A change in stepsFinished from its reading means one pretended step was completed.
            case PRETEND:
                if (facts.planDone)
                    go(Step.PLAN_DONE, facts);
                else if (facts.stepsFinished != stepsAt)
                    go(Step.DONE, facts);
                break;
            case FINISH:
                if (facts.planDone)
                    go(Step.PLAN_DONE, facts);
                break;
            default:
                break;
        }
    }

    /** The step the focus calls for. A shrunk count of remaining choices means a pick was made. */
    private Step route(Facts facts) {
        // Checked before the focus, so a finished pick wins over where the focus now sits. Counts
        // read while loading are ignored. Example: a step entered with 3 remaining that now reads
        // 2 means one pick was made.
        if (!facts.loading && (facts.remaining < remainingAt || facts.remaining == 0))
            return joinsTaught ? choices(facts) : Step.JOINS;
        if (!facts.optionFocused)
            return Step.CLIMB;
        if (facts.focus == Focus.MOD)
            return Step.MOD;
        if (facts.focus == Focus.VARIANT)
            return Step.VARIANT;
        return Step.PICK;
    }

    /** The next tree step once a choice is done. */
    private Step choices(Facts facts) {
        // Open choices come first. STOP, CONFIRM, GREEN and START follow only once no choices
        // remain.
        if (facts.remaining > 0)
            return Step.CLIMB;

        /* STOP and CONFIRM are taught once each. */
        if (!stopTaught && facts.stopShown && !facts.stopped)
            return Step.STOP;
        if (!confirmTaught && facts.undecided > 0)
            return Step.CONFIRM;
        return facts.green ? Step.GREEN : Step.START;
    }

    /** Moves to a step and takes fresh readings of the facts it compares against. */
    private void go(Step next, Facts facts) {
        // A call with the same step keeps a pending close ask.
        if (next != step)
            closeAskedAt = Long.MIN_VALUE;
        if (next == Step.JOINS) // taught once
            joinsTaught = true;
        if (next == Step.CHEST)
            chestSeen = false;
        // Reset even when next equals step, which restarts the READ wait.
        waited = 0;
        step = next;
        gogglesAt = goggles;
        /* While loading, the previous reading of remaining is kept. */
        if (facts == null || !facts.loading)
            remainingAt = facts == null ? 0 : facts.remaining;
        // Null facts, as passed by restart, set these readings to zero.
        stepsAt = facts == null ? 0 : facts.stepsFinished;
        undecidedAt = facts == null ? 0 : facts.undecided;
    }

    private Step after(Step step, Facts facts) {
        switch (step) {
            case GOGGLE:
                return facts.inWorld ? Step.PRACTICE : Step.QUEUE;
            case QUEUE:
                return Step.ROWS;
            case ROWS:
                return Step.CLOSE;
            case PRACTICE:
                return Step.TARGET;
            case TARGET:
                return Step.PANE;
            case PANE:
                return Step.KEYS;
            case KEYS:
                // While loading, or with choices left, the marker steps run. With nothing left to
                // choose, they are skipped.
                return facts.loading || facts.remaining > 0 ? Step.MARKER : choices(facts);
            case MARKER:
                return Step.CLIMB;
            case JOINS:
                // During loading, JOINS goes to CLIMB, where route waits for the counts to settle.
                return facts.loading ? Step.CLIMB : choices(facts);
            case GREEN:
                return facts.remaining > 0 ? Step.CLIMB : Step.START;
            case CARD:
                return Step.CHECKED;
            case CHECKED:
                // CHEST and TAKE are shown only when chestDemo is set.
                return facts.planDone ? Step.PLAN_DONE : facts.chestDemo ? Step.CHEST : Step.PRETEND;
            case CHEST:
                return Step.TAKE;
            case TAKE:
                return Step.PRETEND;
            case DONE:
                return facts.planDone ? Step.PLAN_DONE : Step.FINISH;
            default:
                return null; // DO steps advance on an action, PLAN_DONE ends the tour
        }
    }

    /**
     * Handles the Enter and skip keys. A fresh skip press ends a running tour. A fresh
     * Enter pretends on PRETEND/FINISH, asks to hide the tree on START, and moves a
     * READ step on. Returns whether the current Enter press was taken by the tour.
     */
    public boolean keys(boolean enterDown, boolean skipDown, Facts facts) {
        // Skip acts only on the frame it goes down. skipHeld is updated even when the tour is not
        // running, so a key already held when the tour starts does not end it.
        if (running() && skipDown && !skipHeld) {
            finished = true;
        }
        skipHeld = skipDown;
        if (!enterDown) {
            enterHeld = false;
            // Releasing Enter ends the press, so the next press is judged afresh.
            enterSwallowed = false;
            return false;
        }
        // Only the first frame of a press acts. While the key is held, the press stays taken or
        // not, as decided on that first frame.
        boolean pressed = !enterHeld;
        enterHeld = true;
        if (pressed && running() && step.pretends()) {
            // Collected once by the caller through takePretend.
            pretend = true;
            enterSwallowed = true;
        } else if (pressed && running() && step == Step.START) {
            hideTree = true;
            enterSwallowed = true;
        } else if (pressed && running() && step.kind == Kind.READ) {
            Step next = after(step, facts);
            if (next == null) {
                finished = true;
            } else {
                go(next, facts);
                // Settles the new step at once. Called with the same now, this tick counts no
                // extra time.
                tick(facts);
            }
            enterSwallowed = true;
        }
        return enterSwallowed;
    }

    /** Whether the tour draws over the current screen: with no screen open, or on the recipe page. */
    public static boolean drawsOver(boolean screenOpen, boolean tourScreen) {
        // False only when screenOpen is set and tourScreen is not.
        return !screenOpen || tourScreen;
    }

    /** Replaces every {@code {NAME}} with what {@code keyName} answers. An unknown name
     *  or one left open reads back as itself. */
    public static String fill(String raw, java.util.function.Function<String, String> keyName) {
        // Unlike KeyText.of, marker names get no special handling here and are passed to keyName
        // like any other name. Example: if H answers "H", "Press {H} now" gives "Press H now".
        StringBuilder filled = new StringBuilder();
        int i = 0;
        while (i < raw.length()) {
            int open = raw.indexOf('{', i);
            int close = open < 0 ? -1 : raw.indexOf('}', open);
            // With no further complete brace pair, the rest of raw is copied as it is.
            if (open < 0 || close < 0) {
                filled.append(raw, i, raw.length());
                break;
            }
            filled.append(raw, i, open);
            String key = keyName.apply(raw.substring(open + 1, close));
            filled.append(key != null ? key : raw.substring(open, close + 1));
            i = close + 1;
        }
        return filled.toString();
    }

}
