/*
 * Indexed view of one page of recipe entries: its id, entry count, outputs, per-entry signatures,
 * drawability and hit-testing by screen position.
 */
package net.pelsator.anrro.drill;

public interface RecipePage<I> {

    Object id();

    int size();

    I output();

    I output(int i);

    String signature(int i, I stack);

    boolean drawable(int i);

    int at(int x, int y);

    void box(int i, int[] out);
}
