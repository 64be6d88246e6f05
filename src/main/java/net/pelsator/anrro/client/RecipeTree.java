package net.pelsator.anrro.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.towdium.jecalculation.data.Controller;
import me.towdium.jecalculation.data.label.ILabel;
import me.towdium.jecalculation.data.structure.Recipe;

import net.pelsator.anrro.drill.Settings;

/**
 * Looks up a label's recipe and its inputs in JEC's recipe list, through
 * JEC's own public Controller.
 */
public final class RecipeTree {
    private RecipeTree() {
    }

    /** The first JEC recipe matching an output label, or null; null too when
     *  jecCompat is off, the label is empty or the lookup throws. */
    public static Recipe findRecipe(ILabel out) {
        if (!Settings.jecCompat) {
            return null;
        }
        if (out == null || out == ILabel.EMPTY) {
            return null;
        }
        try {
            // Linear scan where the first match wins. hasRecipe and inputsOf each repeat the full
            // scan.
            Iterator<?> it = Controller.recipeIterator();
            while (it.hasNext()) {
                Recipe r = (Recipe) it.next();
                if (r != null && r.matches(out).isPresent()) {
                    return r;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Does this label have a JEC recipe? */
    public static boolean hasRecipe(ILabel l) {
        return findRecipe(l) != null;
    }

    /** The copied, non-EMPTY input labels of a node's recipe, or empty when
     *  there is no recipe. */
    public static List<ILabel> inputsOf(ILabel node) {
        Recipe r = findRecipe(node);
        if (r == null) {
            return Collections.emptyList();
        }
        List<ILabel> out = new ArrayList<>();
        for (ILabel l : r.getLabel(Recipe.IO.INPUT)) {
            if (l != null && l != ILabel.EMPTY) {
                // Copies each label so callers can change it without touching JEC's stored recipe.
                out.add(l.copy());
            }
        }
        return out;
    }
}
