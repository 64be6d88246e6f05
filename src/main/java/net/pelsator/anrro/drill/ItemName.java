package net.pelsator.anrro.drill;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * Naming rules for items, kept free of the item type.
 */
public final class ItemName {

    private ItemName() {}

    /**
     * The line shown under an item's name, or {@code null}.
     *
     * <p>Only an item that still carries its plain name gets one: the first
     * non-blank lore line that the plain item does not also have.</p>
     */
    public static String subtitle(String name, String plain,
                                   List<String> lines,
                                   List<String> plainLines) {
        // name must not be null. A renamed item, or one without lore, gets no subtitle.
        if (!name.equals(plain) || lines == null) {
            return null;
        }
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            String l = line.trim();
            // The plain item's lines are matched against the untrimmed line, while the trimmed
            // form is returned.
            if (!l.isEmpty()
                    && (plainLines == null || !plainLines.contains(line))) {
                return l;
            }
        }
        return null;
    }

    /**
     * The stack a craft bases {@code output}'s identity on: the first input
     * that {@code sameItem} matches with it. {@code plain} is the answer when
     * no input does.
     */
    public static <I> I base(I output, List<I> inputs,
                             BiPredicate<I, I> sameItem,
                             I plain) {
        if (inputs == null) {
            return plain;
        }
        for (I input : inputs) {
            // Null inputs are skipped, the input is passed first to sameItem, and the first match
            // wins.
            if (input != null && sameItem.test(input, output)) {
                return input;
            }
        }
        return plain;
    }
}
