package net.pelsator.anrro.guide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tracks the {@link Hint}s still owed to this player and which
 * {@link Event} shows which of them on screen.
 */

public final class Guide {

    public enum Event {
        JEI_OPENED, GOGGLE_WALK, GOGGLE_BUILD,
        WALK_STEP, WALK_BACK_USED, WALK_VIEW_SWITCHED, WALK_PICK, WALK_END, WALK_REVEALED,
        WALK_HIDDEN, EXCLUDE_TOGGLED,
        BUILD_ON_UNCONFIRMED, BUILD_CONFIRM, BUILD_CHOICES, BUILD_CHOOSE_USED, BUILD_UNDO_USED,
        BUILD_MOVE_USED, BUILD_SIDE_USED, BUILD_HIDE_USED, BUILD_DONE, BUILD_SAVED,
        GUIDE_SHOWN, GUIDE_MOVED_ON, GUIDE_BROWSED, GUIDE_WAITING, GUIDE_TAKE, GUIDE_TOOK
    }

    /** How often a tutorial hint is shown before it counts as learned. */
    public static final int MAX_SHOWS = 2;

    private final Set<Hint> learned = EnumSet.noneOf(Hint.class);

    /** How often each tutorial hint was shown so far, while it is not learned. */
    private final Map<Hint, Integer> shows = new EnumMap<>(Hint.class);

    /** The hints already shown this session; none is shown twice in one session. */
    private final Set<Hint> shownThisSession = EnumSet.noneOf(Hint.class);
    private boolean hints;
    private boolean tutorial;
    private boolean builder;

    /** Whether the exclusion setting is offered, so the tutorial teaches it only then. */
    private boolean exclusions = true;

    /** Whether a goggle was opened this session; the reminder shows only on the first one. */
    private boolean sessionShown;

    /** Walk steps and build confirms since the last hint shown; some hints wait for a few. */
    private int quiet;
    /** Whether the previous event was a walk pick. */
    private boolean justPicked;
    /** Whether the walk reached its end and was not revealed since. */
    private boolean ended;
    /** Whether the guide has shown a machine at work. */
    private boolean waited;

    public Guide(boolean hints, boolean tutorial, boolean builder, Collection<String> saved) {
        // Set first, because nothing below depends on saved progress for these flags.
        settings(hints, tutorial, builder);
        for (String text : saved) {
            // Each saved entry is either a plain hint name (learned) or "NAME*count" (shows so
            // far), as written by saved(). For example, "WALK_BACK*1" is one show, not yet
            // learned.
            int mark = text.indexOf('*');
            // A name no longer in Hint resolves to null and is dropped.
            Hint hint = hint(mark < 0 ? text : text.substring(0, mark));
            if (hint == null) continue;
            if (mark < 0) { learned.add(hint); continue; }
            // An unparsable count leaves the hint as if never shown.
            try {shows.put(hint, Integer.parseInt(text.substring(mark + 1))); }
            catch (NumberFormatException e) {}
        }
        /* A player who learned any walk hint already knows the goggle. */

        boolean walked = false;
        for (Hint hint : learned) walked |= hint.track == Hint.Track.WALK;
        if (walked) learned.add(Hint.GOGGLE);
    }

    public void settings(boolean hints, boolean tutorial, boolean builder) {
        this.hints = hints;
        this.tutorial = tutorial;
        this.builder = builder;
    }

    /** Sets whether the machine exclusion is offered, so {@code WALK_EXCLUDE} is skipped when there
     * is nothing to teach. */

    public void exclusions(boolean shown) { exclusions = shown; }

    /** Whether the tutorial is still on. */
    public boolean tutorial() { return tutorial; }

    /** Whether the hint has been learned. */
    public boolean learned(Hint hint) { return learned.contains(hint); }

    /** The progress to persist, one entry per hint touched: a plain name once learned, the name
     * starred with the shows so far before. */
    public List<String> saved() {
        List<String> out = new ArrayList<>();
        // Walking values() in declaration order keeps the output order stable between saves.
        for (Hint hint : Hint.values()) {
            if (learned.contains(hint)) {out.add(hint.name()); }
                              else if (shows.containsKey(hint)) out.add(hint.name() + "*" + shows.get(hint));
        }
        return Collections.unmodifiableList(out);
    }

    /** The hint this event shows, or {@code null} when there is nothing to say. */

    public Hint on(Event event) {
        // practise runs first, so an action the player already did is learned before teach could
        // show its hint. It also reads justPicked and ended as the previous event left them, so
        // both may only be updated after it.
        practise(event);
        // Rechecked here because settings and exclusions can change which hints are active.
        if (allLearned()) tutorial = false;
        // Counted before teach so the current step counts. After a hint resets quiet to 0, the
        // third WALK_STEP brings it to 3 and may show WALK_BACK or WALK_HIDE.
        if (event == Event.WALK_STEP || event == Event.BUILD_CONFIRM) quiet++;
        justPicked = event == Event.WALK_PICK;
        if (event == Event.GUIDE_WAITING) waited = true;
        /* Revealing the walk after its end counts as restarting it. */
        if (event == Event.WALK_END) ended = true;
        else if (event == Event.WALK_REVEALED) ended = false;
        Hint hint = teach(event);
        /* The reminder shows on the first goggle of a session, when no tutorial hint took the moment. */

        if (hint == null && isGoggle(event) && !sessionShown && hints)
            hint = event == Event.GOGGLE_BUILD ? Hint.REMIND_BUILD : Hint.REMIND_WALK;
        // Marked even when hints are off, so no reminder shows later in the same session.
        if (isGoggle(event)) sessionShown = true;
        // Any hint shown, reminder included, restarts the quiet count.
        if (hint != null) quiet = 0;
        return hint;
    }

    private static boolean isGoggle(Event event) {
        return event == Event.GOGGLE_WALK || event == Event.GOGGLE_BUILD;
    }

    /** Learns the hints this action shows the player already knows. */
    private void practise(Event event) {
        switch (event) {
        case GOGGLE_WALK, GOGGLE_BUILD -> learn(Hint.GOGGLE);
        case WALK_STEP, WALK_PICK, WALK_END -> {
            learn(Hint.WALK_KEYS);
            }
        case WALK_BACK_USED -> { learn(Hint.WALK_BACK);
                                 // A back step right after a pick shows the player knows how to
                                 // pick another recipe.
                                 if (justPicked) learn(Hint.WALK_PICK); }
        case WALK_VIEW_SWITCHED -> { learn(Hint.WALK_KEYS); learn(Hint.WALK_VIEWS); }
        // Only a reveal after the end counts as a restart; ended still holds the value from before
        // this event.
        case WALK_REVEALED -> { if (ended) learn(Hint.WALK_RESTART); }
        case WALK_HIDDEN -> learn(Hint.WALK_HIDE);
        case EXCLUDE_TOGGLED -> learn(Hint.WALK_EXCLUDE);
        case BUILD_CONFIRM -> { learn(Hint.BUILD_START); learn(Hint.BUILD_CONFIRM); }
        case BUILD_CHOOSE_USED -> { learn(Hint.BUILD_START); learn(Hint.BUILD_CHOOSE); }
        case BUILD_UNDO_USED -> learn(Hint.BUILD_UNDO);
        case BUILD_MOVE_USED -> learn(Hint.BUILD_START);
        case BUILD_SIDE_USED -> { learn(Hint.BUILD_START); learn(Hint.BUILD_MOVE); }
        case BUILD_HIDE_USED -> learn(Hint.BUILD_HIDE);
        case BUILD_SAVED -> { learn(Hint.BUILD_HIDE); learn(Hint.BUILD_DONE); }
        case GUIDE_MOVED_ON -> { 
           learn(Hint.GUIDE_START);
            if (waited) learn(Hint.GUIDE_WAIT); }
        case GUIDE_BROWSED -> learn(Hint.GUIDE_BROWSE);
        case GUIDE_TOOK -> learn(Hint.GUIDE_TAKE);
        default -> {}
        }
    }

    /** Whether this event is the moment to show the hint. */

    private boolean moment(Hint hint, Event event) {
        // Several hints share one event, such as GOGGLE and WALK_EXCLUDE on JEI_OPENED. teach
        // shows only the first matching hint in declaration order, so at most one hint shows per
        // event.
        return switch (hint) {
        case GOGGLE -> event == Event.JEI_OPENED;
        case WALK_KEYS -> event == Event.GOGGLE_WALK;
        case WALK_RESTART -> event == Event.WALK_END;
        case WALK_VIEWS -> event == Event.WALK_STEP;
        case WALK_BACK -> event == Event.WALK_STEP && quiet >= 3;
        case WALK_PICK -> event == Event.WALK_PICK;
        case WALK_HIDE -> event == Event.WALK_STEP && quiet >= 3;
        case WALK_EXCLUDE -> event == Event.JEI_OPENED;
        case BUILD_START -> event == Event.GOGGLE_BUILD;
        case BUILD_CONFIRM -> event == Event.BUILD_ON_UNCONFIRMED;
        case BUILD_CHOOSE -> event == Event.BUILD_CHOICES;
        case BUILD_DONE -> event == Event.BUILD_DONE;
        case BUILD_UNDO -> event == Event.BUILD_CONFIRM;
        case BUILD_MOVE -> event == Event.BUILD_CONFIRM && quiet >= 2;
        case BUILD_HIDE -> event == Event.BUILD_CONFIRM && quiet >= 2;
        case GUIDE_START -> event == Event.GUIDE_SHOWN;
        case GUIDE_BROWSE -> event == Event.GUIDE_MOVED_ON;
        case GUIDE_WAIT -> event == Event.GUIDE_WAITING;
        case GUIDE_TAKE -> event == Event.GUIDE_TAKE;
        default -> false;
};
}

    /** Shows the first owed tutorial hint whose moment this is, held back while any earlier ladder
     * hint of its track is still owed and active, so the ladder reads in order. */

    private Hint teach(Event event) {
        if (!hints || !tutorial) return null;
        // Hint.values() order decides which of several owed hints wins.
        for (Hint hint : Hint.values()) {
            if (hint.tutorial() && !learned.contains(hint)
                    && !shownThisSession.contains(hint)
                    && active(hint) && turn(hint)
                    && moment(hint, event)) {
                show(hint);
                return hint;
            }
        }
        return null;
    }

    /** Whether it is the hint's turn: every earlier active ladder hint of its track is learned or
     * shown this session. */

    private boolean turn(Hint hint) {
        for (Hint prior : Hint.values()) {
            // Only hints declared before hint can hold it back, and situational hints never do.
            if (prior == hint) return true;
            if (prior.track == hint.track && prior.kind == Hint.Kind.LADDER
                    && active(prior) && !learned.contains(prior)
                    && !shownThisSession.contains(prior)) return false;
        }
        return true;
    }

    private boolean active(Hint hint) {
        if (hint == Hint.WALK_EXCLUDE && !exclusions) return false;
        // Build and guide hints count only when builder is on. WALK_EXCLUDE counts only while
        // exclusions are offered.
        return hint.track == Hint.Track.WALK || builder;
    }

    private void show(Hint hint) {
        shownThisSession.add(hint);
        // The first show stores 1. The second can only come in a later session, because
        // shownThisSession blocks repeats; it reaches MAX_SHOWS and learns the hint.
        int counting = shows.containsKey(hint) ? shows.get(hint) + 1 : 1;
        shows.put(hint, counting);

        if (counting >= MAX_SHOWS) learn(hint);
    }

    private void learn(Hint hint) {
        // An already learned hint needs no work. Removing its count makes saved() write the plain
        // name.
        if (!learned.add(hint)) return;
        shows.remove(hint);
        // Once all active hints are learned the tutorial switches off; only settings can turn it
        // back on.
        if (allLearned()) tutorial = false;
    }

    private boolean allLearned() {
        for (Hint hint : Hint.values())
            if (hint.tutorial() && active(hint) && !learned.contains(hint)) return false;
        return true;
    }

    private static Hint hint(String text) {
        try { return Hint.valueOf(text); }
        catch (IllegalArgumentException ignored) { return null; }
    }
}
