/*
 * Connects the generic builder logic to this client by building one shared BuilderState, S, from a
 * host adapter and a background executor. NAMES turns items and recipes into display text. HOST
 * answers each BuilderHost call by forwarding it to client singletons such as OverlayState,
 * BuilderStore, Loading, Tutorial, GuidedHud and JeiGoggle, so this class keeps no state of its
 * own. Other builder classes, BuilderDraw among them, reach the state only through S.
 */
package net.pelsator.anrro.builder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.client.GuidedHud;
import net.pelsator.anrro.client.JeiGoggle;
import net.pelsator.anrro.client.JeiShapes;
import net.pelsator.anrro.client.Loading;
import net.pelsator.anrro.client.OverlayState;
import net.pelsator.anrro.client.Tutorial;
import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.RecipeIndex;
import net.pelsator.anrro.guide.Guide;
import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;

public final class BuilderControl {

    /**
     * Holds only static members and is never instantiated.
     */
    private BuilderControl() {
    }

    /**
     * Used by HOST.names(). Item names come from the stack itself, and machine names are looked up
     * per recipe in the shared JeiShapes.INDEX.
     */
    static final BuildTree.Names<ItemStack, JeiShapes.Recipe> NAMES =
            new BuildTree.Names<ItemStack, JeiShapes.Recipe>() {
        @Override
        public String item(ItemStack item) {
            return item.func_82833_r();
        }

        @Override
        public String machine(JeiShapes.Recipe r) {
            return JeiShapes.INDEX.machineName(r);
        }
    };

    /**
     * A single worker runs submitted tasks one at a time in submission order. The thread is a
     * daemon, so a pending task does not keep the JVM from exiting.
     */
    static final ExecutorService READER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "anrro-tree-reader");
        t.setDaemon(true);
        return t;
    });

    /**
     * Each method here reads or changes state held in the target class at the time of the call, so
     * the builder always sees current overlay, queue and loading values.
     */
    private static final BuilderHost<ItemStack, JeiShapes.Recipe> HOST =
            new BuilderHost<ItemStack, JeiShapes.Recipe>() {

        public RecipeIndex<ItemStack, JeiShapes.Recipe> index() {
            return JeiShapes.INDEX;
        }

        public BuildTree.Names<ItemStack, JeiShapes.Recipe> names() {
            return NAMES;
        }

        public String signature(JeiShapes.Recipe recipe) {
            return BuilderStore.signature(recipe);
        }

        public Choices choices() {
            return BuilderStore.CHOICES;
        }

        public void saveChoices() {
            BuilderStore.save();
        }

        public long now() {
            return Minecraft.func_71386_F();
        }

        public boolean screenOpen() {
            return Minecraft.func_71410_x().field_71462_r != null;
        }

        public long loadingWindowEnd() {
            return Loading.windowEnd();
        }

        public boolean worldLoading() {
            return Loading.loading(false);
        }

        public ItemStack target() {
            return OverlayState.targetItem();
        }

        public String targetCategory() {
            return OverlayState.targetCategory();
        }

        public boolean isTarget(ItemStack item) {
            return OverlayState.isTarget(item);
        }

        public ItemQueue<ItemStack> queue() {
            return OverlayState.queue();
        }

        public void queueChanged() {
            OverlayState.queueChanged();
        }

        public void select(ItemStack item, String category) {
            JeiGoggle.select(item, category);
        }

        public void keepListEmpty() {
            OverlayState.keepListEmpty();
        }

        // Clears both the overlay target and the builder HUD, so neither keeps showing a target
        // the other has dropped.
        public void clearTarget() {
            OverlayState.clear();
            BuilderHud.clear();
        }

        public void recalculate() {
            OverlayState.recalculate();
        }

        public void dismiss() {
            OverlayState.dismiss();
        }

        public void showShape() {
            OverlayState.showView(OverlayState.View.SHAPE);
        }

        public boolean tutorial(Guide.Event e) {
            return Tutorial.on(e);
        }

        public void card(String title, String line, String keyLine) {
            Tutorial.card(title, line, keyLine);
        }

        public void browse(int delta) {
            GuidedHud.browse(delta);
        }

        public void browseReset() {
            GuidedHud.browseReset();
        }

        // The logger may still be null. In that case the message is dropped instead of throwing.
        public void info(String message) {
            if (AnrRo.logger != null) AnrRo.logger.info(message);
        }

        public void warn(String message, Throwable t) {
            if (AnrRo.logger != null) AnrRo.logger.warn(message, t);
        }
    };

    /**
     * Must stay below HOST and READER: static fields initialise in text order, so declaring S
     * earlier would pass null for both to the constructor.
     */
    static final BuilderState<ItemStack, JeiShapes.Recipe> S =
            new BuilderState<>(HOST, READER);
}
