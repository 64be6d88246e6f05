package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits a stack with plain clicks: the clicks that move exactly the count a
 * recipe asks for from one slot into another.
 *
 * A left click picks up or puts down a whole stack; a right click with a held
 * stack puts down one item. [clicks] uses only those two, choosing the side
 * that needs fewer right clicks.
 */
public final class PickRequired
{
  private PickRequired() {}

  /** One mouse click: button 0 = left, 1 = right. */
  public static final class Click
  {
    public final int slot;
    public final int button;

    Click(int slot, int button) { this.slot = slot; this.button = button; }

    @Override
    public String toString() { return (button == 0 ? "L" : "R") + slot; }
  }

  /**
   * The clicks that move [n] items from a stack of [count] in [fromSlot] into
   * [toSlot]. When n covers the whole stack, the whole stack is moved. Empty
   * when n or count is not positive, or when both slots are the same.
   */
  public static List<Click> clicks(int fromSlot, long count, long n,
    int toSlot)
  {
    // Nothing to move, or a move onto itself, gives no clicks rather than a pick-up with nowhere
    // to go.
    if (n <= 0 || count <= 0 || fromSlot == toSlot) return Collections.emptyList();
    List<Click> out = new ArrayList<Click>();
    out.add(new Click(fromSlot, 0)); // left click picks the whole stack up
    // An n above count is capped at the whole stack.
    if (n >= count)
    {
      // everything goes: drop it all into the target slot
      out.add(new Click(toSlot, 0));
      return out;
    }

    // split: each right click puts one held item down. Either drop the n
    // items one by one into the target and put the rest back, or put the
    // surplus back one by one and drop the n left over into the target.
    if (n <= count - n)
    {
      // For example count 10, n 3: L from, R to three times, L from, which is five clicks.
      for (long i = 0; i < n; i++) out.add(new Click(toSlot, 1));
      // The source slot is empty now, so this left click puts the held rest down there.
      out.add(new Click(fromSlot, 0)); // the rest back
    }
    else
    {
      // For example count 10, n 7: L from, R from three times, L to. Each surplus item goes back
      // into the emptied source.
      for (long i = 0; i < count - n; i++) out.add(new Click(fromSlot, 1));
      out.add(new Click(toSlot, 0));
    }
    return out;
  }

  /** The hint text: the key and how many to pick. */
  public static String hint(String key, long n)
  {
    return key + ": pick ×" + n;
  }
}
