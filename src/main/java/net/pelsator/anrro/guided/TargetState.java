package net.pelsator.anrro.guided;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.SaveTree;

/**
 * The guided target: the target item and its category, the queue built on it and the done steps, with
 * their save and load.
 */
public final class TargetState<I> {

  /** Root field names of the saved target. */
  public static final String GOGGLED = "jeiMode";
  public static final String SEED = "jeiSeed";
  public static final String CATEGORY = "jeiCatUid";

  private final Items<I> items;
  private final I none;
  /** Volatile: read from more than one thread. */
  private volatile I target;
  private volatile String category;
  private final ItemQueue<I> queue = new ItemQueue<>();
  private final DoneSteps done = new DoneSteps();
  /** The queue was left empty on purpose, so {@link #queue} does not reseed it from the target. */
  private volatile boolean keptEmpty;

  public TargetState(Items<I> items, I none) {
    this.items = items;
    this.none = none;
    this.target = none;
  }

  /** Sets the target to a copy of {@code item}, or none for null, and its category. */
  public void set(I item, String cat) {
    // A copy, so later changes to the caller's item do not move the target.
    target = item != null ? items.copy(item) : none;
    category = cat;
    // Setting a target lifts keep-empty, so the queue can reseed from it.
    keptEmpty = false;
  }

  /** Keeps the queue empty until the target is set again. */
  public void keepEmpty() { keptEmpty = true; }
  /** Whether the queue is kept empty. */
  public boolean keptEmpty() { return keptEmpty; }

  /** Clears the target, its queue and done steps. */
  public void clear() {
    target = none;
    category = null;
    keptEmpty = false;
    queue.clear();
    done.clear();
  }

  public I target() { return target; }
  public String category() { return category; }
  /**
   * A null target counts as no target, the same as an empty one.
   */
  public boolean has() { return target != null && !items.isEmpty(target); }

  /** Whether {@code item} is exactly the target; a null or empty item never is. */
  public boolean is(I item) {
    return item != null && !items.isEmpty(item) && has() && items.exactSame(target, item);
  }

  /** The queue; while guided, an empty queue is seeded with the target unless kept empty. */
  public ItemQueue<I> queue(boolean guarded) {
    // Seeds a single entry under the target's own key with count 1. It seeds only when the queue
    // is empty, guarded, has a target and is not kept empty.
    if (queue.isEmpty() && guarded && has() && !keptEmpty)
      queue.restore(new ItemQueue.Entry<>(items.key(target), items.copy(target), category, 1));
    return queue;
  }

  public DoneSteps done() { return done; }

  /** Reads the target (only when the goggled flag was saved set), the queue and the done steps.
   *  Returns the goggled flag. */
  public boolean read(SaveTree st) {
    boolean armed = st.getBoolean(GOGGLED);
    // With the flag unset, the current target and category are kept as they were.
    if (armed) {
      target = st.has(SEED) ? items.decode(st.getBlob(SEED)) : none;
      category = st.has(CATEGORY) ? st.getString(CATEGORY) : null;
    }
    // The queue and done steps are read whether or not the flag is set.
    StateSave.readQueue(st, queue, items);
    StateSave.readDone(st, done, items);
    return armed;
  }

  /** Writes the goggled flag, the target when goggled, the queue and the done steps. */
  public void write(SaveTree st, boolean armed) {
    st.putBoolean(GOGGLED, armed);
    // Armed without a target writes no seed, which reads back as none.
    if (armed && has()) {
      st.putBlob(SEED, items.encode(target));
      if (category != null) st.putString(CATEGORY, category);
    }
    StateSave.writeQueue(st, queue, items);
    StateSave.writeDone(st, done, items);
  }
}
