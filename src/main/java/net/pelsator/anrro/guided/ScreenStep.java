package net.pelsator.anrro.guided;

/**
 * Which step a screen tick takes.
 */
public final class ScreenStep {

  /**
   * Static helpers only.
   */
  private ScreenStep() {}

  /** Whether the tick moves on to working out a plan: only when there is none yet. */
  public static boolean workOut(boolean stakedPlan) { return !stakedPlan; }
}
