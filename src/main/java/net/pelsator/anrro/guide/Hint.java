package net.pelsator.anrro.guide;

import java.util.function.Function;

/** Every hint this mod shows: a tutorial hint stands owed until {@link Guide} sees the player do
 * the thing, a reminder repeats the keys. */

public enum Hint {

    /**
     * Declaration order is the teaching order. Guide walks values() to pick the first matching
     * hint and to hold each ladder hint behind earlier ones of its track. Guide also persists
     * these names, so renaming a constant forgets its progress.
     */
    GOGGLE(Track.WALK, Kind.LADDER, "Follow this recipe",
            "Click the goggle on the right", "it stays on screen as you play"),
    WALK_KEYS(Track.WALK, Kind.LADDER, "Following a recipe",
            "{K}: next recipe on the way", "works while you play"),
    WALK_RESTART(Track.WALK, Kind.SITUATIONAL, "End of the recipe",
            "{K} starts over", "or goggle another item"),
    WALK_VIEWS(Track.WALK, Kind.LADDER, "Two views, one walk",
            "{J}: items and amounts", "{K}: the recipe layout"),
    WALK_BACK(Track.WALK, Kind.LADDER, "Going back",
            "Shift+{K} steps back", "one recipe at a time"),
    WALK_PICK(Track.WALK, Kind.SITUATIONAL, "Recipe picked",
            "The one on screen is followed", "Shift+{K} to pick another"),
    WALK_HIDE(Track.WALK, Kind.LADDER, "Out of the way",
            "Click the goggle again to hide", "{K} brings it back"),
    WALK_EXCLUDE(Track.WALK, Kind.LADDER, "Skip a machine",
            "The button at the bottom left", "leaves its recipes out"),

    BUILD_START(Track.BUILD, Kind.LADDER, "Recipe tree",
            "Your item sits at the bottom", "{UP} climbs to its inputs"),
    BUILD_DONE(Track.BUILD, Kind.SITUATIONAL, "Plan complete",
            "{H} hides the tree", "the guide shows what to do next"),
    BUILD_CONFIRM(Track.BUILD, Kind.LADDER, "Your call",
            "{ENTER}: pick, stop at this level", "remembered for every plan"),
    BUILD_CHOOSE(Track.BUILD, Kind.SITUATIONAL, "Several recipes",
            "{UP} into them, {LEFT} / {RIGHT}", "to compare, {ENTER} picks one"),
    BUILD_UNDO(Track.BUILD, Kind.LADDER, "Changed your mind?",
            "{BACK} undoes a change", "Shift+{BACK} redoes it"),
    BUILD_MOVE(Track.BUILD, Kind.LADDER, "Walk the tree",
            "{LEFT} / {RIGHT} across branches", "{DOWN} back to your item"),
    BUILD_HIDE(Track.BUILD, Kind.LADDER, "Need the screen?",
            "{H} hides the tree", "your progress is kept"),

    GUIDE_START(Track.GUIDE, Kind.LADDER, "The guide",
            "Do the step shown", "it moves on by itself"),
    GUIDE_BROWSE(Track.GUIDE, Kind.LADDER, "Look ahead",
            "{LEFT} / {RIGHT}: other steps", "just to look, nothing changes"),
    GUIDE_WAIT(Track.GUIDE, Kind.SITUATIONAL, "Machine at work",
            "The hourglass: on its way", "take the output when it's done"),
    GUIDE_TAKE(Track.GUIDE, Kind.SITUATIONAL, "It's in here",
            "Framed slots: what the plan needs", "take them, the guide moves on"),

    /** Reminders, shown on the first goggle of a session. */
    REMIND_WALK(Track.WALK, Kind.REMINDER, "Recipe Overlay",
            "{K} next, Shift+{K} back", "{J} items, {K} layout"),
    REMIND_BUILD(Track.BUILD, Kind.REMINDER, "Recipe tree",
            "arrows explore, {ENTER} marks", "{BACK} undo, {H} hide");

    public enum Track { WALK, BUILD, GUIDE }

    /** Ladder hints are taught in order per track, situational ones when their moment comes;
     * reminders are not part of the tutorial. */
    public enum Kind { LADDER, SITUATIONAL, REMINDER }

    public final Track track;
    public final Kind kind;
    /**
     * The lines may hold {ACTION} tokens such as {K} or {ENTER}, resolved through fill when shown.
     */
    public final String title, line1, line2;

    Hint(Track track, Kind kind, String title, String line1, String line2) {
        this.track = track;
        this.kind = kind;
        this.title = title;
        this.line1 = line1;
        this.line2 = line2;
    }

    /** Whether this is a tutorial hint rather than a reminder. */

    public boolean tutorial() {
        // Situational hints count as tutorial too, so they are learned and saved like ladder
        // hints.
        return kind != Kind.REMINDER;
    }

    /** Replaces {@code {ACTION}} tokens via {@code keys}, which yields the key's name, or
     * {@code null} to leave the token as it is. */

    public static String fill(String text, Function<String, String> keys) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int open = text.indexOf('{', i);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            // Without a '{', or with one never closed, the rest of the text is copied as is.
            if (open < 0 || close < 0) { out.append(text, i, text.length()); break; }

            out.append(text, i, open);
            // The key name is everything between the braces, so a second '{' inside is kept;
            // "{a{b}" asks for "a{b".
            String name = keys.apply(text.substring(open + 1, close));

            // An unresolved token stays with its braces, so "{X}" stays "{X}". With K mapped to
            // "R", "Shift+{K} back" becomes "Shift+R back".
            out.append(name != null ? name : text.substring(open, close + 1));
            i = close + 1;
        }
        return out.toString();
    }
}
