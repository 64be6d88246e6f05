package net.pelsator.anrro.neo;

import java.io.File;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.guided.DoneSteps;
import net.pelsator.anrro.guided.TargetState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * NeoForge holder of the overlay target and its queue: the shared
 * {@link TargetState}, persisted to a file.
 */
public final class NeoState {
    private NeoState() {}

    /**
     * The overlay target; an empty stack means no target.
     */
    static final TargetState<ItemStack> TARGET = new TargetState<>(NeoRecipes.INDEX, ItemStack.EMPTY);

    private static File file;
    private static NeoTree pending;
    private static boolean loaded;

    static void init(File f) {
        file = f;
        try {
            // The file is read here but applied only in ensureLoaded, once a level exists. If the
            // read fails, pending stays null and nothing is restored.
            pending = NeoTree.read(f);
        } catch (Exception e) {
            AnrRoNeo.LOG.warn("[anrro] failed to read overlay state", e);
        }
    }

    /** Restores the saved state once, on the first access with a level loaded. */
    private static void ensureLoaded() {
        if (loaded || Minecraft.getInstance().level == null)
            return;
        // Marked loaded before restoring, so a failed restore is not retried and later saves are
        // allowed to proceed.
        loaded = true;
        NeoTree root = pending;
        pending = null;
        if (root == null)
            return;
        try {
            TARGET.read(root);
            AnrRoNeo.LOG.info("[anrro] restored overlay target={}", TARGET.has() ? TARGET.target().getHoverName().getString() : "none");
        } catch (Exception e) {
            AnrRoNeo.LOG.warn("[anrro] failed to restore overlay state", e);
        }
    }

    /**
     * Every accessor calls ensureLoaded first, so the saved state is in place before any read or
     * change.
     */
    public static ItemStack targetItem() {
        ensureLoaded();
        return TARGET.target();
    }

    public static String targetCategory() {
        ensureLoaded();
        return TARGET.category();
    }

    public static boolean isTarget(ItemStack s) {
        ensureLoaded();
        return TARGET.is(s);
    }

    /** Sets the target and its category, then saves. */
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

    public static void keepListEmpty() {
        ensureLoaded();
        TARGET.keepEmpty();
    }

    /** Saves after a queue change. */
    public static void queueChanged() {
        ensureLoaded();
        save();
    }

    public static DoneSteps doneSteps() {
        ensureLoaded();
        return TARGET.done();
    }

    /** Saves after a done-step change. */
    public static void doneChanged() {
        ensureLoaded();
        save();
    }

    private static void save() {
        if (file == null || !loaded)
            return; // before load, a save would overwrite what was not read yet
        try {
            NeoTree root = new NeoTree();
            TARGET.write(root, true);
            NeoTree.write(root, file);
        } catch (Exception e) {
            AnrRoNeo.LOG.warn("[anrro] failed to save overlay state", e);
        }
    }
}
