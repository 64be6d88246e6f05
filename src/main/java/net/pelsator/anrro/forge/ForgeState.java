package net.pelsator.anrro.forge;

import java.io.File;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guided.DoneSteps;
import net.pelsator.anrro.guided.TargetState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/** The current target plus its queue and done record, persisted to a file. */
public final class ForgeState {

    private ForgeState() {}

    /** The one target/queue/done record. */
    static final TargetState<ItemStack> TARGET = new TargetState<>(ForgeRecipes.INDEX, ItemStack.f_41583_);

    /** Read at init, applied lazily once a world is loaded. */
    private static File file;
    /**
     * Holds the state read at init until ensureLoaded() applies it, then drops it.
     */
    private static ForgeTree pending;
    private static boolean loaded;

    static void init(File f) {
        file = f;
        // A failed read leaves pending null. Nothing is restored, but saving still starts once a
        // world loads.
        try { pending = ForgeTree.read(f); }
        catch (Exception e) { AnrRoForge.LOG.warn("[anrro] failed to read overlay state", e); }
    }

    /** Applies the saved state read at init, once a world is loaded. */
    private static void ensureLoaded() {
        // Does nothing until a world exists.
        if (loaded || Minecraft.m_91087_().f_91073_ == null) return;
        // Claimed only once we're in a world, and claimed up front — a failing
        // restore must not be retried frame after frame.
        loaded = true;
        ForgeTree root = pending;
        // Released whether or not the restore succeeds.
        pending = null;
        if (root == null) return;

        try {
            TARGET.read(root);
            AnrRoForge.LOG.info("[anrro] restored overlay target={}",
                    TARGET.has() ? TARGET.target().m_41786_().getString() : "none");
        } catch (Exception e) {
            AnrRoForge.LOG.warn("[anrro] failed to restore overlay state", e);
        }
    }

    /**
     * Every accessor loads first, so callers never see the target before it is restored.
     */
    public static ItemStack targetItem()       { ensureLoaded(); return TARGET.target(); }
    public static String targetCategory()      { ensureLoaded(); return TARGET.category(); }
    public static boolean isTarget(ItemStack s) { ensureLoaded(); return TARGET.is(s); }

    public static void setFromGoggle(ItemStack item, String category) {
        ensureLoaded();
        TARGET.set(item, category);
        save();
    }

    public static void clear() {
        ensureLoaded();
        TARGET.clear();
        save();
    }

    public static ItemQueue<ItemStack> queue() {
        ensureLoaded();
        return TARGET.queue(Settings.recipeBuilder);
    }

    /** Keeps the queue empty. */
    public static void keepListEmpty() {
        ensureLoaded();

        // Unlike the other mutators, this does not save.
        TARGET.keepEmpty();
    }

    public static void queueChanged() {
        ensureLoaded();
        save();
    }

    /** The done record. */
    public static DoneSteps doneSteps() {
        ensureLoaded();
        return TARGET.done();
    }

    public static void doneChanged() {
        ensureLoaded();
        save();
    }

    /** Writes the state out — only once it has been loaded, so the saved file isn't
     *  overwritten before it's been read back. */
    private static void save() {
        if (file == null || !loaded) return;
        try {
            // The file is rewritten whole from the current state each time.
            ForgeTree root = new ForgeTree();
            TARGET.write(root, true);
            ForgeTree.write(root, file);
        } catch (Exception e) {
            AnrRoForge.LOG.warn("[anrro] failed to save overlay state", e);
        }
    }
}
