package net.pelsator.anrro.guided;

import net.pelsator.anrro.drill.RecipeView;

/**
 * What the card needs from its host: recipe views, fuel, items and the dock.
 */
public interface CardHost<I, R> {
     RecipeView<I> view(R recipe);

     Object fuel(R recipe);

     boolean fuelIcon(Object fuel);

     void drawFuel(Object fuel, int x, int y);

     I displayable(I item);

     String name(I item);

     boolean isEmpty(I item);

     Dock dock();

     /**
      * A value of 0 or less means dockRoom gives the card no dock limit.
      */
     float dockProgress();

     I gatherIcon();

     I chestIcon();
}
