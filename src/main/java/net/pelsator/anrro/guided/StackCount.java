package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.PinRule;
import net.pelsator.anrro.drill.PinRule.Pin;

/**
 * Generic stack counting over any item type through {@link Items}. Stacks whose item is pinned by a
 * queued recipe count under what {@link PinRule} says, every other stack under its own key.
 */
public final class StackCount<I> {

  private final Items<I> items;
  /** The queue version the pins below were built for, {@code -1} before the first. */
  private int pinsFor = -1;
  private List<Pin> pins = new ArrayList<>();

  public StackCount(Items<I> items) { this.items = items; }

  /** The queue's pins, one per entry with a recipe, rebuilt only when the queue version changes. */
  public List<Pin> pins(ItemQueue<I> queue) {
    // The list is reused until the queue version changes; a queue edit that keeps its version
    // keeps the old pins.
    if (queue.version() == pinsFor) return pins;
    pinsFor = queue.version();
    // A fresh list rather than a cleared one, so a list handed out earlier is left as it was.
    pins = new ArrayList<>();
    for (ItemQueue.Entry<I> e : queue.entries()) {
      // Entries without a recipe pin nothing.
      if (e.recipe != null) pins.add(new Pin(e.key, items.key(e.item), items.tags(e.item)));
    }
    return pins;
  }

  /** The keys a stack counts under: its own key, or what {@link PinRule} counts it as when a pin names
   *  its item. */
  public List<Object> keys(I stack, List<Pin> pins) {
    Object k = items.key(stack);
    boolean pinned = false;
    // A stack is pinned when any pin names its item key.
    for (Pin p : pins) pinned |= p.item.equals(k);
    return pinned ? PinRule.countsAs(k, items.tags(stack), pins) : Collections.singletonList(k);
  }

  /** Adds one stack's count under each of its keys; null and empty stacks add nothing. */
  public void add(Map<Object, Long> table, I stack, List<Pin> pins) {
    if (stack == null || items.isEmpty(stack)) return;
    // A stack counting under several keys adds its full count to each, so totals across keys can
    // exceed what is held.
    for (Object c : keys(stack, pins)) table.merge(c, (long) items.count(stack), Long::sum);
  }

  /** Counts per key over a set of stacks, empty stacks count nothing. */
  public Map<Object, Long> count(List<I> stacks, List<Pin> pins) {
    Map<Object, Long> out = new HashMap<>();
    for (I s : stacks) add(out, s, pins);
    return out;
  }

  /** Stock of one queued item over the held stacks, with its own pin added when it has a recipe. */
  public long stock(List<I> held, I item, Object key, String recipe, List<Pin> pins) {
    // Copied so the caller's pin list is not changed.
    List<Pin> all = new ArrayList<>(pins);
    if (recipe != null) all.add(new Pin(key, items.key(item), items.tags(item)));
    return count(held, all).getOrDefault(key, 0L);
  }
}
