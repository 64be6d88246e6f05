package net.pelsator.anrro.tour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A tutorial string split into words, with its {@code {NAME}} tokens resolved to key
 * labels or to marker tokens ({@code !}, {@code ↓}, {@code ✓}). Immutable.
 */
public final class KeyText {
    /** Words, each a run of plain text chunks, keys and marks. */
    public final List<List<Part>> words;

    private KeyText(List<List<Part>> words) {
        this.words = words;
    }

    /** One piece of a word: plain text, a key, or a mark. */
    public static final class Part {
        public final String text;
        /** Non-null for a key: its binding and whether it is drawn as a picture. */
        public final Key key;

        Part(String text, Key key) {
            this(text, key, null);
        }

        Part(String text, Key key, Mark mark) {
            this.text = text;
            this.key = key;
            this.mark = mark;
        }

        /** Non-null for a mark: the marker drawn instead of text. */
        public final Mark mark;
    }

    /** The marker tokens a tutorial text may draw. */
    public enum Mark {
        /** {@code !} the open marker, not ready. */
        MARK,
        /** {@code ↓} the stop marker. */
        STOP,
        /** {@code ✓} the make marker. */
        CHECK;
    }

    /**
     * A key binding used as one part of a word. Instances are made through the static key method.
     */
    public static final class Key {
        /** Key name as written between the braces, e.g. {@code ENTER}. */
        public final String name;
        /** Text to draw for the key. */
        public final String label;
        /** Draw the key as a picture instead of text. */
        public final boolean picture;

        Key(String name, String label, boolean picture) {
            this.name = name;
            this.label = label;
            this.picture = picture;
        }
    }

    /**
     * Parses {@code raw}, splitting its words around keys and markers. A brace name
     * that is not a marker is looked up through {@code labels}; one without a label
     * is kept as text, braces and all.
     *
     * @param picture names drawn as a picture, not their label
     */
    public static KeyText of(String raw, Function<String, String> labels, Predicate<String> picture) {
        List<List<Part>> words = new ArrayList<>();
        // A run of spaces gives empty strings here, which are skipped, so toString joins the words
        // back with single spaces.
        for (String word : raw.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            List<Part> parts = new ArrayList<>();
            int i = 0;
            while (i < word.length()) {
                int open = word.indexOf('{', i);
                // The close brace is searched for only after the open one, so a stray close brace
                // before it stays plain text.
                int close = open < 0 ? -1 : word.indexOf('}', open);

                String name = close < 0 ? null : word.substring(open + 1, close);
                // Marker names are tried before labels, so labels is never asked about MARK, STOP
                // or CHECK. A null name matches no marker.
                Mark mark = mark(name);
                if (mark != null) {
                    add(parts, word.substring(i, open));
                    parts.add(new Part(null, null, mark));
                    i = close + 1;
                    continue;
                }
                String label = name == null ? null : labels.apply(name);
                if (label == null) {
                    /* No braces, no close, or a name without a label: keep it as
                     * text, braces and all, rather than swallowing the text after it. */
                    int stop = close < 0 ? word.length() : close + 1;
                    add(parts, word.substring(i, stop));
                    i = stop;
                } else {
                    add(parts, word.substring(i, open));
                    // Example: the word "{CTRL}+click" gives a key part for CTRL, then a text part
                    // "+click".
                    parts.add(new Part(null, key(name, label, picture.test(name))));
                    i = close + 1;
                }
            }
            words.add(Collections.unmodifiableList(parts));
        }
        return new KeyText(Collections.unmodifiableList(words));
    }

    /** A marker token, or null when its name means a key. */
    private static Mark mark(String token) {
        for (Mark m : Mark.values()) {
            if (m.name().equals(token)) {
                return m;
            }
        }
        return null;
    }

    public static Key key(String name, String label, boolean picture) {
        return new Key(name, label, picture);
    }

    /** {@code !}, {@code ↓}, {@code ✓}: the mark texts, indexed by {@link Mark}. */
    private static final String[] MARK_TEXT = { "!", "\u2193", "\u2713" };

    private static void add(List<Part> word, String text) {
        // Empty runs, such as text between two adjacent tokens, add no part.
        if (!text.isEmpty()) {
            word.add(new Part(text, null));
        }
    }

    /** The plain text, with keys as their labels and marks as their symbols. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (List<Part> word : words) {
            if (s.length() > 0) {
                s.append(' ');
            }
            for (Part part : word) {
                s.append(part.key != null ? part.key.label
                        : part.mark != null ? MARK_TEXT[part.mark.ordinal()] : part.text);
            }
        }
        return s.toString();
    }
}
