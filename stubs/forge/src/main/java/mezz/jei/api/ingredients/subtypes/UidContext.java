// Stand-in for JEI's mezz.jei.api.ingredients.subtypes.UidContext: what an ingredient's uid is asked for.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext { Ingredient, Recipe }
