package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The goggle hover tooltip's live tint mode: it follows the held modifiers, so a press's meaning is spelled out
 * BEFORE the click. The tint lives only on the action words ({@code does}), never the keycaps.
 *
 * <p>Modes:
 * <ul>
 *   <li>off-guide -> no tint;</li>
 *   <li>ctrl held -> red, or no tint when the queue is empty;</li>
 *   <li>shift held -> gold;</li>
 *   <li>otherwise -> no tint.</li>
 * </ul>
 */
public final class GoggleTint {
    public enum Tint {
        NONE(0),
        GOLD(0xFFFFAA00),
        RED(0xFFE03030);

        public final int argb;

        Tint(int argb) {
            this.argb = argb;
        }
    }

    private GoggleTint() {}

    /** The mode for the held modifiers (see the class doc). */
    public static Tint of(boolean guided, boolean shift, boolean ctrl, boolean listEmpty) {
        if (!guided) {
            return Tint.NONE;
        }
        // Ctrl is checked before shift, so ctrl+shift shows red, never gold.
        if (ctrl) {
            // With an empty queue, ctrl lights nothing and does not fall through to shift's gold.
            return listEmpty ? Tint.NONE : Tint.RED;
        }
        return shift ? Tint.GOLD : Tint.NONE;
    }

    /** The button's frame color: the mode tint when one is lit, white on hover, nothing otherwise. */
    public static int border(boolean hover, Tint tint) {
        // A lit tint outranks the white hover frame.
        if (tint != Tint.NONE) return tint.argb;
        return hover ? 0xFFFFFFFF : 0;
    }

    /** One tooltip row: keycap glyph(s) + what the press does, with the tint its action words wear. */
    public static final class Row {
        public final String key;
        public final String does;
        public final Tint tint;

        Row(String key, String does, Tint tint) {
            this.key = key;
            this.does = does;
            this.tint = tint;
        }

        @Override
        public String toString() {
            return "[" + key + "] " + does;
        }
    }

    /** The tooltip's header: adding to the queue while guided with a non-empty queue, following a recipe otherwise. */
    public static String title(boolean guided, int listSize) {
        return guided && listSize > 0 ? "Add to Queue" : "Follow Recipe";
    }

    /**
     * The tooltip rows. {@code ctrlName} is the binding's name shown on the ctrl row. The optional last row names the
     * tutorial binding ({@code tutorialKey} null = row hidden), placed after the Esc row.
     */
    public static List<Row> rows(boolean guided, String ctrlName, int listSize, String tutorialKey) {
        if (!guided) {
            // Off-guide there is always exactly one row, and it has no tint.
            return Collections.singletonList(new Row("Click", "follow recipe", Tint.NONE));
        }
        // Copied into an ArrayList because the Arrays.asList view is fixed-size and the tutorial
        // row may be appended.
        List<Row> rows = new ArrayList<>(Arrays.asList(
                new Row("Click", "+1", Tint.NONE),
                new Row("Right-click", "\u22121", Tint.NONE),
                new Row("Shift", "\u00d710", Tint.GOLD),
                new Row(ctrlName + "+click", listSize > 1 ? "clears queue" : "clears", Tint.RED),
                new Row("Esc", "recipe tree", Tint.NONE)));
        if (tutorialKey != null) {
            rows.add(new Row(tutorialKey, "tutorial", Tint.NONE));
        }
        return rows;
    }
}
