package net.pelsator.anrro.guided;

/**
 * The guide panel's state machine: a builder screen, the plain guide, and off, stepped by the H key,
 * plus a one-shot offer of the guide when a screen opens, undone when that screen closes, and a
 * browsing lap while guided. Pure logic.
 */
public final class HCycle {

  public enum State { BUILDER, GUIDED, OFF }

  private State state;
  /** Latched once the open screen has made its one offer. */
  private boolean offered;
  /** Browsing away from the current step while guided. */
  private boolean browsing;

  public HCycle() { this(State.OFF); }

  public HCycle(State start) { this.state = start; }

  public State state() { return state; }

  /** Steps the cycle; a browsing lap ends first and keeps the state. With a screen open it toggles
   *  between off and the guide. */
  public State h() { return h(false); }
  public State h(boolean planning) { return h(planning, false); }
  public State h(boolean planning, boolean guidableBlock) {
    // A browsing lap is ended by H without changing state, so the panel stays guided and only the
    // next press steps.
    if (state == State.GUIDED && browsing) { browsing = false; return state; }
    browsing = false;
    // With a guidable block, H only toggles between off and the guide, so from the builder it goes
    // to off.
    state = guidableBlock ? (state == State.OFF ? State.GUIDED : State.OFF)
                          : next(planning);
    return state;
  }

  /** Shift+H: the builder goes to the plain guide, anything else opens the builder. */
  public State shiftH() {
    // Any hand-made change clears the offer's mark, so closing the screen will not shut a panel
    // the player chose.
    popped = false;
    if (state == State.BUILDER) { state = State.GUIDED; browsing = false; }
    else open();
    return state;
  }

  public State next() { return next(false); }

  /** The state the cycle would step to, without moving there; a browsing lap stays guided. */
  public State next(boolean planning) {
    // A browsing lap previews as guided, matching what h() does, and nothing here changes state.
    if (state == State.GUIDED && browsing) return State.GUIDED;
    switch (state) {
      case BUILDER: return State.GUIDED;
      case GUIDED:  return planning ? State.BUILDER : State.OFF;
      case OFF:     return planning ? State.BUILDER : State.GUIDED;
      default:      return state;
    }
  }

  /** Starts browsing steps; only while guided. */
  public void jk() {
    if (state == State.GUIDED) browsing = true;
  }

  /** The inventory changed: browsing ends. */
  public void inventoryChanged() { browsing = false; }

  /** Opens the builder. */
  public void open() { popped = false; state = State.BUILDER; browsing = false; }

  /** Switches to the plain guide. */
  public void guide() { popped = false; state = State.GUIDED; browsing = false; }

  /** Shuts the panel. */
  public void off() { popped = false; state = State.OFF; browsing = false; }

  // One-shot offer of the guide while a screen is open; if the offer opened the panel and nothing else
  // changed it, closing the screen turns it off again.

  /** A screen is open. */
  private boolean inScreen;
  /** The panel was opened by the offer; closing the screen turns it off again. */
  private boolean popped;

  /** A screen opened: rearms the offer. */
  public void screenOpened() { inScreen = true; offered = false; popped = false; }

  /** Opens the guide when the panel is off, once per open screen. */
  public void somethingHere() {
    if (!inScreen || offered) return;
    offered = true;
    // The offer is used up even when the panel was already on, so turning it off later in the same
    // screen does not reopen it.
    if (state != State.OFF) return;
    state = State.GUIDED;
    browsing = false;
    popped = true;
  }

  /** A screen closed: a panel the offer opened goes back to off. */
  public void screenClosed() {
    // Only a panel the offer opened and nothing reset is turned off; every other state survives
    // the close.
    if (popped) {
      state = State.OFF;
      browsing = false;
    }
    popped = false;
    offered = false;
    inScreen = false;
  }

  public boolean builder() { return state == State.BUILDER; }
  /**
   * The builder counts as guided; the guide counts only while not browsing.
   */
  public boolean guided() { return state == State.GUIDED && !browsing || state == State.BUILDER; }
  public boolean guiding() { return state != State.OFF; }
  /** Guided, but browsing away from the current step. */
  public boolean browsing() { return state == State.GUIDED && browsing; }
}
