package net.pelsator.anrro.drill;

/** One entry on the chain, and how many of it are needed. {@code amount} is 0 on the first crumb. */
public final class Crumb<I> {

    public final I item;
    /**
     * 0 also stands for an amount that could not be worked out.
     */
    public final long amount;

    public Crumb(I item, long amount) {
        this.item = item;
        this.amount = amount;
    }
}
