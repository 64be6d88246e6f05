/*
 * Stores each item's Choices.Entry as a child SaveTree keyed by the item, and reads those children
 * back into a Choices. In a child, "m" holds the mark name, "r" the recipe, "a" the as-is flag and
 * "x" the ruled-out list; fields at their default are left out.
 */
package net.pelsator.anrro.builder;

import java.util.Map;

import net.pelsator.anrro.drill.SaveTree;

/**
 * The choices' save shape: a tree keyed by item, each child holding the mark, the recipe,
 * the as-is flag and the ruled-out recipes.
 */
public final class ChoicesSave
{
    private ChoicesSave()
    {
    }

    public static void write(Map<String, Choices.Entry> all, SaveTree data)
    {
        for (Map.Entry<String, Choices.Entry> e : all.entrySet())
        {
            SaveTree c = data.newTree();
            c.putString("m", e.getValue().mark.name());
            if (e.getValue().recipe != null) c.putString("r", e.getValue().recipe);
            // Only the key's presence matters, since read tests has("a") and ignores the stored
            // value.
            if (e.getValue().asIs) c.putString("a", "1");
            java.util.List<String> x = new java.util.ArrayList<>(e.getValue().ruledOut);
            if (!x.isEmpty()) c.putStrings("x", x);
            data.putTree(e.getKey(), c);
        }
    }

    public static void read(SaveTree d, Choices into)
    {
        for (String item : d.keys())
        {
            SaveTree c = d.getTree(item);
            Choices.Mark m;
            try
            {
                m = Choices.Mark.valueOf(c.getString("m"));
            }
            catch (IllegalArgumentException ex)
            {
                // A mark name that is not a Mark constant skips just that item.
                continue;
            }
            java.util.Set<String> x = new java.util.LinkedHashSet<>(c.getStrings("x"));
            // put adds or replaces this item's entry; nothing is cleared first, so entries absent
            // from the save stay in place.
            into.put(item, new Choices.Entry(m, c.has("r") ? c.getString("r") : null, x,
                                              c.has("a")));
        }
    }
}
