package net.pelsator.anrro.guided;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Whether what the player looks at takes part in picking a step.
 */
public final class LookPick {

  private LookPick() {}

  /** The looked-at set when look-picking applies, else empty; the supplier only runs when it applies. */
  public static Set<String> context(boolean onCraftStep, Supplier<Set<String>> read) {
    // The supplier is deferred so the looked-at read is skipped entirely off craft steps.
    return onCraftStep ? read.get() : Collections.emptySet();
  }
}
