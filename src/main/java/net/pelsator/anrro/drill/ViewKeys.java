package net.pelsator.anrro.drill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The overlay's view-key rule and the key hint texts built from the keybinds'
 * rendered labels.
 */
public final class ViewKeys {

    private ViewKeys() {
    }

    public enum Action {
        SHOW, STEP, REVEAL
    }

    /** A dismissed overlay is revealed; a view already shown (or hidden) steps; otherwise it is shown. */
    public static Action advance(boolean sameView, boolean hidden, boolean dismissed) {
        // Dismissed is checked first and wins over sameView and hidden.
        if (dismissed) {
            return Action.REVEAL;
        }
        return sameView || hidden ? Action.STEP : Action.SHOW;
    }

    /** The backward twin of {@link #advance}, with the same outcome for each state. */
    public static Action back(boolean sameView, boolean hidden, boolean dismissed) {
        if (dismissed) {
            return Action.REVEAL;
        }
        return sameView || hidden ? Action.STEP : Action.SHOW;
    }

    /** The key hint for a state: while planning, the two view keys; otherwise the shown view's key as next step,
     *  the other view after, and the builder key appended when given. Every label is the keybind's rendering,
     *  passed in. */
    public static String hint(boolean shapeShown, boolean planning, String gridKey, String shapeKey,
            String builderKey) {
        if (planning) {
            // The builder key is not shown while planning.
            return shapeKey + " shape view \u00b7 " + gridKey + " items view";
        }
        // The shown view's key steps; the other view's key switches to that view.
        String step = (shapeShown ? shapeKey : gridKey) + " next step";
        String other = shapeShown ? gridKey + " items view" : shapeKey + " shape view";
        String s = step + " \u00b7 " + other;
        // A null builderKey leaves the builder part out. Segments are joined with a middle dot.
        return builderKey != null ? s + " \u00b7 " + builderKey + " recipe builder" : s;
    }

    /** One hint-key combination as the card prints it: a single non-ASCII glyph modifier (the Shift arrow) sets
     *  flush against the key, any other modifier is joined with a plus. */
    public static String combo(String mod, String key) {
        if (mod == null || mod.isEmpty()) {
            return key;
        }
        // Shift+/ reads as "?".
        if ("\u21e7".equals(mod) && "/".equals(key)) {
            // Returned before the glyph rule, which would otherwise print the Shift arrow flush
            // against "/".
            return "?";
        }
        // Example: the Shift arrow with "H" prints flush, while "Ctrl" with "H" gives "Ctrl+H".
        boolean glyph = mod.length() == 1 && mod.charAt(0) > 127;
        return glyph ? mod + key : mod + "+" + key;
    }

    /** The guide card's lines with Shift plus the hide key as the view key. */
    public static List<String> guideHintLines(String left, String right, String h, boolean treeShown) {
        // The hide key doubles as the view key, under the Shift arrow.
        return guideHintLines(left, right, h, "\u21e7", h, treeShown);
    }

    /** The guide card's lines: the step and hide keys, then the view key; with the tree shown, one line only.
     *  Every label arrives as the keybind's rendering. */
    public static List<String> guideHintLines(String left, String right, String h, String viewMod, String viewKey,
            boolean treeShown) {
        String keys = "[" + left + "][" + right + "] steps \u00b7 [" + h + "] hide";
        String view = "[" + combo(viewMod, viewKey) + "] view recipe";
        // With the tree shown, the view line is dropped and "tree" ends the key line.
        return treeShown ? Collections.singletonList(keys + " tree") : Arrays.asList(keys, view);
    }

    /** "step 2/5" tag for the guided overlay header, {@code step[0]} current, {@code step[1]} total. */
    public static String stepTag(int[] step) {
        // step needs at least two elements; nothing checks that the current step is within the
        // total.
        return "step " + step[0] + "/" + step[1];
    }
}
