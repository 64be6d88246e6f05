package net.pelsator.anrro.builder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.LongSupplier;

/** The real source: reads a thing's recipes on the executor the first time
 * they are asked for, and answers {@code null} until they have arrived.
 *
 * One read goes out per open question and the answer is remembered. A read
 * that answers {@code null} is remembered too, and asked again only after
 * {@link #AGAIN_MS}. */
public final class LiveRecipes<I, R> implements BuildTree.Recipes<I, R> {
  /** How long after a read answered {@code null} it is asked again. */
  public static final long AGAIN_MS = 1000;

  /** Reads one item's recipes; the flag is part of the question, and the
   * same item can be asked with both. */
  private final BiFunction<I, Boolean, List<BuildTree.Option<I, R>>> read;
  private final Executor executor;
  private final LongSupplier clock;

  private final Map<List<Object>, List<BuildTree.Option<I, R>>> done = new ConcurrentHashMap<>();
  private final Set<List<Object>> asked = ConcurrentHashMap.newKeySet();
  private final Map<List<Object>, Long> notYet = new ConcurrentHashMap<>();

  private volatile boolean closed;
  private volatile boolean front;

  /** {@code executor} runs the reads. A {@link ReadQueue} orders them by
   * {@link #front()} and depth; any other executor runs them its own way. */
  public LiveRecipes(BiFunction<I, Boolean, List<BuildTree.Option<I, R>>> read, Executor executor) {
    this(read, executor, System::currentTimeMillis);
  }

  public LiveRecipes(BiFunction<I, Boolean, List<BuildTree.Option<I, R>>> read, Executor executor,
                     LongSupplier clock) {
    this.read = read;
    this.executor = executor;
    this.clock = clock;
  }

  @Override
  public List<BuildTree.Option<I, R>> options(I item, Object key, boolean target) {
    return options(item, key, target, 0);
  }

  @Override
  public List<BuildTree.Option<I, R>> options(I item, Object key, boolean target, int depth) {
    // The answer is keyed by key and target, not by item, so different items with the same key
    // share one answer.
    List<Object> k = Arrays.asList(key, target);
    List<BuildTree.Option<I, R>> o = done.get(k);
    if (o != null) return o;
    Long at = notYet.get(k);
    if (at != null) {
      // Asked again only once AGAIN_MS has passed.
      if (clock.getAsLong() - at < AGAIN_MS) return null;
      // Clearing both lets the add below succeed, so exactly one new read goes out.
      notYet.remove(k);
      asked.remove(k);
    }
    // False means a read for this question is already waiting or running.
    if (!asked.add(k)) return null;
    Runnable job = () -> {
      // close() stops reads not yet started; one already running still stores its answer.
      if (closed) return;
      List<BuildTree.Option<I, R>> r;
      try {
        r = read.apply(item, target);
      } catch (Throwable t) {  // a failed read counts as no recipes
        r = Collections.emptyList();
      }
      // Timed from when the read answered. asked keeps k, so no new read goes out until AGAIN_MS
      // has passed. An empty list from a failed read is kept in done and never asked again.
      if (r == null) notYet.put(k, clock.getAsLong());
      else done.put(k, r);
    };
    // A ReadQueue gets the depth so it can order reads.
    if (executor instanceof ReadQueue q) q.submit(this, depth, job);
    else executor.execute(job);
    // Even a read that has already run on the caller's thread is only seen on the next call.
    return null;
  }

  /** Whether this source's reads go first in a {@link ReadQueue}. */
  public boolean front() {
    return front;
  }

  public void front(boolean on) {
    front = on;
  }

  public void close() {
    closed = true;
  }
}
