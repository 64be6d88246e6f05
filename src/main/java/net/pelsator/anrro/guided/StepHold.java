package net.pelsator.anrro.guided;

import java.util.List;
import java.util.Objects;

/**
 * Passive step browsing: a step picked by browsing stays shown until it drops out of the chain or
 * becomes done (unless it was already done when picked). The hold is by key, not by position.
 */
public final class StepHold {

  /** The held step's key, {@code null} while nothing is held. */
  private Object key;
  private boolean held;
  /** The step was already done when picked, so being done does not end the hold. */
  private boolean pickedDone;

  /** The chain the last lookup ran on and its result, so an unchanged chain skips the search. */
  private List<? extends StepEngine.Crumb<?>> lastChain;
  private int lastShown = -1;

  /** Moves the shown step {@code delta} along the chain, clamped to its ends; landing on the current
   *  step releases the hold. */
  public void browse(int delta, List<? extends StepEngine.Crumb<?>> chain) {
    if (chain.isEmpty()) return;
    int current = currentIndex(chain);
    int cur = shown(chain);
    // Moves from the held index, else from the current step. For example, with size 5, from 3 with
    // delta +4, it clamps to 4.
    int to = Math.max(0, Math.min(chain.size() - 1, (cur >= 0 ? cur : current) + delta));
    // Landing on the current step is the same as not browsing, so the hold ends.
    if (to == current) { release(); return; }
    StepEngine.Crumb<?> crumb = chain.get(to);
    held = true; key = crumb.key; pickedDone = crumb.mark == StepEngine.Mark.DONE;
    // Clears the cached chain so the next shown() searches for the new key.
    lastChain = null; // force the lookup under a fresh hold
  }

  /** The index of the held step in {@code chain}, {@code -1} when nothing is held; a held step gone from
   *  the chain, or done since it was picked, releases the hold. */
  public int shown(List<? extends StepEngine.Crumb<?>> chain) {
    if (!held) return -1;
    // The cache is by identity: a rebuilt list searches again, but a list changed in place returns
    // the old index.
    if (chain == lastChain) return lastShown;
    int out = -1;
    for (int i = 0; i < chain.size(); i++) {
      if (Objects.equals(chain.get(i).key, key)) { out = i; break; }
    }
    // Becoming done ends the hold only if the step was not already done when picked.
    if (out < 0 || (!pickedDone && chain.get(out).mark == StepEngine.Mark.DONE)) { release(); return -1; }
    lastChain = chain; lastShown = out;
    return out;
  }

  /** A block's screen opening releases the hold. */
  public void screenOpened(boolean ofBlock) {
    if (ofBlock) release();
  }

  public void release() { held = false; key = null; lastChain = null; lastShown = -1; }

  public boolean held() { return held; }

  /** The index of the CURRENT step, else 0. */
  private static int currentIndex(List<? extends StepEngine.Crumb<?>> chain) {
    for (int i = 0; i < chain.size(); i++) if (chain.get(i).mark == StepEngine.Mark.CURRENT) return i;
    // With no CURRENT step, browsing measures from the first.
    return 0;
  }
}
