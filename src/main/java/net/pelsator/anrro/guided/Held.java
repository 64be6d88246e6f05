package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the player holds: the main inventory, armour, off hand and the cursor stack. Generic over
 * the stack type.
 */
public final class Held {

  private Held() {}

  /** The held stacks in that order, empties included; a null cursor is left out. */
  public static <T> List<T> stacks(List<T> inventory, List<T> armor, List<T> offHand, T cursor) {
    // Sized for every list plus the cursor; the order is inventory, armour, off hand, cursor.
    List<T> out = new ArrayList<>(inventory.size() + armor.size() + offHand.size() + 1);
    out.addAll(inventory);
    out.addAll(armor);
    out.addAll(offHand);
    if (cursor != null) out.add(cursor);
    return out;
  }
}
