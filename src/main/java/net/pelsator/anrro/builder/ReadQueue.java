package net.pelsator.anrro.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** An executor that runs queued reads best first.
 *
 * Reads of a front owner (or of no owner) come before the rest, then lower
 * depth before higher, then in the order they were submitted. The order is
 * decided when a worker takes a read, not when it is queued, so changing an
 * owner's front re-orders every read still waiting. Nothing is dropped. */
public final class ReadQueue implements Executor {
  private static final class Task {
    final LiveRecipes<?, ?> owner;
    final int depth;
    final long seq;
    final Runnable run;

    Task(LiveRecipes<?, ?> owner, int depth, long seq, Runnable run) {
      this.owner = owner;
      this.depth = depth;
      this.seq = seq;
      this.run = run;
    }

    /** Front reads first, then lower depth, then submission order. */
    boolean before(Task o) {
      // A null owner counts as front, and an owner's front is read now, so it can change while a
      // read waits.
      boolean me = owner == null || owner.front(), them = o.owner == null || o.owner.front();
      if (me != them) return me;
      if (depth != o.depth) return depth < o.depth;
      // Sequence numbers are unique, so any two tasks are strictly ordered.
      return seq < o.seq;
    }
  }

  private final Executor executor;
  private final List<Task> waiting = new ArrayList<>();
  private long seq;

  public ReadQueue(Executor executor) {
    this.executor = executor;
  }

  /** Queues one read. The {@code owner}'s {@linkplain LiveRecipes#front
   * front} is read when the read is taken, not when it is queued. */
  public void submit(LiveRecipes<?, ?> owner, int depth, Runnable run) {
    // seq is only advanced under the lock, so numbers stay unique across threads.
    synchronized (waiting) { waiting.add(new Task(owner, depth, seq++, run)); }
    // Each runBest takes whatever is best when it starts, not necessarily this read. Counts still
    // match one for one.
    executor.execute(this::runBest);
  }

  /** Queues a read with no owner, which counts as front, at depth 0. */
  @Override
  public void execute(Runnable run) {
    submit(null, 0, run);
  }

  /** Reads waiting to be run. */
  public int waiting() {
    synchronized (waiting) { return waiting.size(); }
  }

  /** Takes the best waiting read and runs it. One call is scheduled per
   * submission, so every read runs once. */
  private void runBest() {
    Task best = null;
    synchronized (waiting) {
      // A linear scan on every take; the waiting list is unsorted.
      for (Task t : waiting) if (best == null || t.before(best)) best = t;
      if (best != null) waiting.remove(best);
    }
    // Runs outside the lock so other workers can take reads meanwhile.
    if (best != null) best.run.run();
  }
}
