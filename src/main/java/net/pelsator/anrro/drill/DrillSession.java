/*
 * Builds a cursor for the current seed on an executor, and answers queries from a one-page preview
 * until the build is adopted. Advance and back calls made before then are queued and replayed by
 * active() onto the built cursor. Each reset bumps generation. The worker checks it under the
 * session lock before registering, after each retry sleep, and before writing built, so a replaced
 * generation never publishes. A result with no recipes is rebuilt after the RETRY_MS delays, and a
 * builder failure or null falls back to the preview recipes.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * 构建会话：在执行器上建游标，就绪前以预览游标应答，期间的前进/后退先记下，建成后重播。
 *
 * 每次 {@link #reset} 开一代；工作线程只向当代写入结果，过代即作废，旧工作线程被中断。
 */
public final class DrillSession<I, R> {
    /** 构建结果没有配方时的重试间隔（毫秒）。 */
    public static final long[] RETRY_MS = {500, 1000, 2000, 4000};

    /** 可替换的睡眠，默认 {@link Thread#sleep}。 */
    public interface Sleeper { void sleep(long ms) throws InterruptedException; }

    /** 为种子构建游标。 */
    public interface Builder<I, R> { DrillCursor<I, R> build(I seed) throws Exception; }

    private final Executor executor;
    private final Sleeper sleeper;

    /** 当前代号，每次 reset 递增。 */
    private int generation;
    /**
     * builder and previewSource are kept so that advance can rebuild the same seed.
     */
    private Builder<I, R> builder;
    private Supplier<List<R>> previewSource;
    private I seed;

    /** 建成并已接管的游标。 */
    private DrillCursor<I, R> cursor;

    /** 就绪前使用的单页预览游标。 */
    private DrillCursor<I, R> preview;

    /** 工作线程写入的结果：{代号, 游标}；{@link #active()} 读取时核对代号。 */
    private volatile Object[] built;

    /** 就绪前的操作，{@code true} 为前进、{@code false} 为后退；建成后重播。 */
    private final List<Boolean> pending = new ArrayList<>();

    /** 正在为当代构建的工作线程；reset 时被中断。 */
    private Thread worker;

    /**
     * Sleeps between retries with Thread.sleep.
     */
    public DrillSession(Executor executor) { this(executor, Thread::sleep); }

    public DrillSession(Executor executor, Sleeper sleeper) {
        this.executor = executor;
        this.sleeper = sleeper;
    }

    public synchronized void reset(I seed, Builder<I, R> builder, List<R> previewRecipes) {
        // Wraps a fixed preview list in a supplier.
        reset(seed, builder, () -> previewRecipes);
    }

    /** 开新一代；种子为 null 时清空，否则在执行器上构建，结果无配方时按 {@link #RETRY_MS} 重试。 */
    public synchronized void reset(I seed, Builder<I, R> builder, Supplier<List<R>> previewSource) {
        // gen is captured by the task; any later reset makes it stale.
        int gen = ++generation;
        this.seed = seed;
        this.builder = builder;
        this.previewSource = previewSource;
        cursor = null;
        // Also drops a result the previous generation published that active never adopted.
        built = null;
        pending.clear();
        if (worker != null) worker.interrupt();   // 中断上一代的构建
        worker = null;
        if (seed == null) {
            preview = null;
            return;
        }
        // previewSource runs on the calling thread while the session lock is held.
        List<R> previewRecipes = previewSource.get();
        preview = DrillCursor.single(seed, previewRecipes);
        // A second single-page cursor on the same recipes, used when the builder returns null or
        // throws.
        DrillCursor<I, R> fallback = DrillCursor.single(seed, previewRecipes);
        executor.execute(() -> {
            DrillCursor<I, R> c;
            int attempt = 0;
            synchronized (this) {
                if (gen != generation) return;   // 开跑前已换代
                // Registering the thread lets a later reset interrupt it.
                worker = Thread.currentThread();
            }
            try {
                while (true) {
                    try {
                        c = builder.build(seed);
                        if (c == null) c = fallback;
                    } catch (CancellationException e) {
                        // Cancellation ends the task without publishing anything.
                        return;
                    } catch (Throwable t) {
                        c = fallback;
                    }
                    // Publishes as soon as the cursor has recipes, or once all four delays are
                    // spent. Attempts 0 to 3 sleep 500, 1000, 2000 and 4000 ms, and the fifth
                    // build is published whatever it holds.
                    if (c.hasRecipes() || attempt >= RETRY_MS.length) {
                        synchronized (this) {
                            if (gen == generation) built = new Object[]{gen, c};
                            return;
                        }
                    }
                    try {
                        sleeper.sleep(RETRY_MS[attempt]);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep, as sent by reset, ends the task.
                        return;
                    }
                    synchronized (this) {
                        if (gen != generation) return;   // 睡眠期间已换代
                        attempt++;
                    }
                }
            } finally {
                // 清掉登记与中断标志，免得线程回池后影响后续任务
                synchronized (this) { if (worker == Thread.currentThread()) worker = null; }
                Thread.interrupted();
            }
        });
    }

    /** 接管当代已建成的游标并重播积压的操作。 */
    private synchronized DrillCursor<I, R> active() {
        if (cursor == null) {
            Object[] b = built;
            // Only a result tagged with the current generation is adopted.
            if (b != null && (Integer) b[0] == generation) {
                cursor = (DrillCursor<I, R>) b[1];
                built = null;
                // Queued moves are replayed in call order, leaving the new cursor where those
                // calls would have put it.
                for (boolean adv : pending) {
                    if (adv) cursor.advance(); else cursor.back();
                }
                pending.clear();
            }
        }
        return cursor;
    }

    /** 游标已建成。 */
    public synchronized boolean isReady() { return active() != null; }

    /** 游标已建成且有配方。 */
    public synchronized boolean hasRecipes() {
        DrillCursor<I, R> c = active();
        return c != null && c.hasRecipes();
    }

    /** 已设种子。 */
    public synchronized boolean hasData() { return seed != null; }

    /**
     * False until the cursor is ready.
     */
    public synchronized boolean truncated() {
        DrillCursor<I, R> c = active();
        return c != null && c.truncated();
    }

    /** 当前焦点：就绪后取游标，否则取预览。 */
    public synchronized I focus() {
        DrillCursor<I, R> c = active();
        if (c != null) return c.focus();
        return preview != null ? preview.focus() : null;
    }

    /** 面包屑：就绪后取游标，否则取预览，都没有时为空。 */
    public synchronized List<Crumb<I>> crumbs() {
        DrillCursor<I, R> c = active();
        if (c != null) return c.crumbs();
        return preview != null ? preview.crumbs() : Collections.<Crumb<I>>emptyList();
    }

    public synchronized R current() {
        DrillCursor<I, R> c = active();
        if (c != null) return c.current();
        return preview != null ? preview.current() : null;
    }

    /** 游标的步序，未就绪时为 {@code null}。 */
    public synchronized int[] step() {
        DrillCursor<I, R> c = active();
        return c != null ? c.step() : null;
    }

    public synchronized boolean isHidden() {
        DrillCursor<I, R> c = active();
        // Falls back to the preview until the built cursor is adopted.
        if (c != null) return c.isHidden();
        return preview != null && preview.isHidden();
    }

    public synchronized boolean advance() {
        if (seed == null) return false;
        DrillCursor<I, R> c = active();
        // A ready cursor with no recipes starts a fresh build for the same seed, restarting the
        // retry schedule and clearing queued moves.
        if (c != null && !c.hasRecipes()) {
            // 建成的游标没有配方：以同一种子重建
            reset(seed, builder, previewSource);
            return false;
        }
        if (c != null) return c.advance();
        // Before ready, the move is queued and false is returned because its outcome is not yet
        // known.
        pending.add(true);
        return false;
    }

    public synchronized void back() {
        if (seed == null) return;
        DrillCursor<I, R> c = active();
        // Before ready, back is queued the same way.
        if (c != null) c.back(); else pending.add(false);
    }
}
