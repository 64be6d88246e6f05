/*
 * Holds a hand-drawn five-row bitmap for each supported character, filled once by the static block
 * through put. glyph looks up each character of a label and joins their rows left to right into
 * five strings of '#' and '.'. Rows within one character share a width (3 for most, 4 for N, 5 for
 * M, W and the symbols), so the joined rows always come out equally long.
 */
package net.pelsator.anrro.drill;

import java.util.HashMap;
import java.util.Map;

/**
 * A 5-row pixel font for key caps: '#' is ink. Covers A-Z, 0-9, + - = ? and the arrow, enter,
 * backspace and shift symbols of BuilderKeys.glyph.
 */
public final class CapFont {
    private CapFont() {}

    /**
     * Written only by put during class initialisation and read by glyph afterwards; glyph copies
     * the row strings into builders, so its result never hands out the arrays stored here.
     */
    private static final Map<Character, String[]> FONT = new HashMap<>();

    /**
     * A second put for the same character would replace the first one's rows; each character
     * appears once in the table below.
     */
    private static void put(char c, String... rows) {
        FONT.put(c, rows);
    }

    static {
        put('A', ".#.", "#.#", "###", "#.#", "#.#");
        put('B', "##.", "#.#", "##.", "#.#", "##.");
        put('C', ".##", "#..", "#..", "#..", ".##");
        put('D', "##.", "#.#", "#.#", "#.#", "##.");
        put('E', "###", "#..", "##.", "#..", "###");
        put('F', "###", "#..", "##.", "#..", "#..");
        put('G', ".##", "#..", "#.#", "#.#", ".##");
        put('H', "#.#", "#.#", "###", "#.#", "#.#");
        put('I', "###", ".#.", ".#.", ".#.", "###");
        put('J', "..#", "..#", "..#", "#.#", ".#.");
        put('K', "#.#", "#.#", "##.", "#.#", "#.#");
        put('L', "#..", "#..", "#..", "#..", "###");
        put('M', "#...#", "##.##", "#.#.#", "#...#", "#...#");
        put('N', "#..#", "##.#", "#.##", "#..#", "#..#");
        put('O', ".#.", "#.#", "#.#", "#.#", ".#.");
        put('P', "##.", "#.#", "##.", "#..", "#..");
        put('Q', ".#.", "#.#", "#.#", "#.#", ".##");
        put('R', "##.", "#.#", "##.", "#.#", "#.#");
        put('S', ".##", "#..", ".#.", "..#", "##.");
        put('T', "###", ".#.", ".#.", ".#.", ".#.");
        put('U', "#.#", "#.#", "#.#", "#.#", "###");
        put('V', "#.#", "#.#", "#.#", "#.#", ".#.");
        put('W', "#...#", "#...#", "#.#.#", "##.##", "#...#");
        put('X', "#.#", "#.#", ".#.", "#.#", "#.#");
        put('Y', "#.#", "#.#", ".#.", ".#.", ".#.");
        put('Z', "###", "..#", ".#.", "#..", "###");
        put('0', "###", "#.#", "#.#", "#.#", "###");
        put('1', ".#.", "##.", ".#.", ".#.", "###");
        put('2', "##.", "..#", ".#.", "#..", "###");
        put('3', "##.", "..#", ".#.", "..#", "##.");
        put('4', "#.#", "#.#", "###", "..#", "..#");
        put('5', "###", "#..", "##.", "..#", "##.");
        put('6', ".##", "#..", "###", "#.#", "###");
        put('7', "###", "..#", ".#.", ".#.", ".#.");
        put('8', "###", "#.#", "###", "#.#", "###");
        put('9', "###", "#.#", "###", "..#", "##.");
        put('+', "...", ".#.", "###", ".#.", "...");
        put('-', "...", "...", "###", "...", "...");
        put('=', "...", "###", "...", "###", "...");
        put('?', "##.", "..#", ".#.", "...", ".#.");
        put('\u2191', "..#..", ".###.", "#.#.#", "..#..", "..#..");
        put('\u2193', "..#..", "..#..", "#.#.#", ".###.", "..#..");
        put('\u2190', "..#..", ".#...", "#####", ".#...", "..#..");
        put('\u2192', "..#..", "...#.", "#####", "...#.", "..#..");
        put('\u21b5', "....#", "....#", ".#..#", "#####", ".#...");
        put('\u232b', "..###", ".#..#", "#.#.#", ".#..#", "..###");
        put('\u21e7', "..#..", ".#.#.", "#...#", ".#.#.", ".###.");
    }

    /**
     * The rows of the label's glyph, its characters side by side with a one-column gap, or null
     * when the label is empty or any character has no glyph.
     */
    public static String[] glyph(String label) {
        // The null and empty checks come before any builder is made, so both cases return null at
        // once.
        if (label == null || label.isEmpty()) return null;
        // One builder per pixel row, all grown together as each character is added.
        StringBuilder[] rows = new StringBuilder[5];
        for (int r = 0; r < 5; r++) rows[r] = new StringBuilder();
        for (int i = 0; i < label.length(); i++) {
            String[] ch = FONT.get(label.charAt(i));
            // A single unknown character, such as a lower-case 'a' (only upper-case letters have
            // rows), makes the whole label null rather than a partly drawn glyph.
            if (ch == null) return null;
            for (int r = 0; r < 5; r++) {
                // The gap column goes before every character but the first, so there is no
                // trailing gap: "A1" gives row 0 as ".#." + "." + ".#." = ".#...#.", seven wide, 3
                // + 1 + 3.
                if (i > 0) rows[r].append('.');
                rows[r].append(ch[r]);
            }
        }
        // Turned into plain strings so callers get fixed rows rather than the builders.
        String[] out = new String[5];
        for (int r = 0; r < 5; r++) out[r] = rows[r].toString();
        return out;
    }
}
