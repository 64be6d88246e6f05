/*
 * Connects the guided-crafting tick to the running client. READ answers the tick's questions about
 * the player, held and container counts, the open screen, looked-at blocks, machines and the
 * clock. HOST forwards its plan, visibility and event calls to BuilderControl.REAL and
 * OverlayState. tick() advances the goggle queue first and then the active guide. TICK is REAL
 * unless show() has swapped in a practice guide, and browse, browseReset and storageStepShown act
 * on whichever guide is active.
 */
package net.pelsator.anrro.client;

import java.util.Map;

import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.builder.BuilderControl;
import net.pelsator.anrro.guide.Guide;
import net.pelsator.anrro.guided.GuideHost;
import net.pelsator.anrro.guided.GuideRead;
import net.pelsator.anrro.guided.GuideTick;
import net.pelsator.anrro.guided.GuidedPlan;
import net.pelsator.anrro.guided.StepEngine;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.item.ItemStack;

public final class GuideControl
{
    private GuideControl()
    {
    }

    private static final GuideRead READ = new GuideRead()
    {
        @Override
        public boolean player()
        {
            return Minecraft.func_71410_x().field_71439_g != null;
        }

        @Override
        public Map<Object, Long> held(boolean cursor)
        {
            return GuidedHud.count(Minecraft.func_71410_x(), cursor);
        }

        @Override
        public boolean screenOpen()
        {
            return Minecraft.func_71410_x().field_71462_r != null;
        }

        @Override
        public boolean screenOfABlock()
        {
            return ScreenLook.ofABlock(Minecraft.func_71410_x().field_71462_r);
        }

        @Override
        public java.util.Set<String> openedMachine()
        {
            // Reads the machine from the open screen together with the last clicked stack, then
            // resets GuidedHud.clicked, so a click is seen by one call only.
            java.util.Set<String> m = ScreenLook.machine(
                    Minecraft.func_71410_x().field_71462_r,
                    GuidedHud.clicked);
            GuidedHud.clicked = ItemStack.field_190927_a;
            return m;
        }

        @Override
        public boolean cardOver()
        {
            return JeiGoggle.cardOver(
                    Minecraft.func_71410_x().field_71462_r);
        }

        @Override
        public Map<Object, Long> withMachine(Map<Object, Long> held)
        {
            return GuidedHud.withMachine(Minecraft.func_71410_x(), held);
        }

        @Override
        public Map<Object, Long> container()
        {
            return net.pelsator.anrro.client.GuidedHud.container(
                    Minecraft.func_71410_x());
        }

        @Override
        public java.util.Set<String> lookedAt()
        {
            return GuidedHud.lookedAt(Minecraft.func_71410_x());
        }

        @Override
        public long millis()
        {
            return Minecraft.func_71386_F();
        }
    };

    /** Used only to read smelting cook times. */
    private static final net.minecraft.tileentity.TileEntityFurnace FURNACE =
            new net.minecraft.tileentity.TileEntityFurnace();

    private static final GuideHost<ItemStack, JeiShapes.Recipe> HOST =
            new GuideHost<ItemStack, JeiShapes.Recipe>()
            {
                @Override
                public boolean planned()
                {
                    // A plan counts as present only while the builder is on and has a tree.
                    return net.pelsator.anrro.drill.Settings.recipeBuilder
                            && BuilderControl.REAL.tree() != null;
                }

                @Override
                public GuidedPlan<ItemStack, JeiShapes.Recipe> plan()
                {
                    return BuilderControl.REAL.guidedPlan();
                }

                @Override
                public boolean shown()
                {
                    return BuilderControl.REAL.guidedShown();
                }

                @Override
                public void screenOpened()
                {
                    BuilderControl.REAL.cycle().screenOpened();
                }

                @Override
                public void screenClosed()
                {
                    BuilderControl.REAL.cycle().screenClosed();
                }

                @Override
                public void somethingHere()
                {
                    BuilderControl.REAL.cycle().somethingHere();
                }

                @Override
                public void inventoryChanged()
                {
                    BuilderControl.REAL.cycle().inventoryChanged();
                }

                @Override
                public void clear()
                {
                    // the target goes with the plan
                    OverlayState.clear();
                    BuilderControl.REAL.clear();
                }

                @Override
                public void hide()
                {
                    BuilderControl.REAL.cycle().off();
                }

                // Guide events are not passed on to the tutorial.
                @Override
                public void tutorial(Guide.Event e)
                {
                }

                @Override
                public net.pelsator.anrro.guided.DoneSteps doneSteps()
                {
                    return OverlayState.doneSteps();
                }

                @Override
                public void doneChanged()
                {
                    OverlayState.doneChanged();
                }

                @Override
                public net.pelsator.anrro.drill.ItemQueue<ItemStack> queue()
                {
                    return OverlayState.queue();
                }

                @Override
                public void queueChanged()
                {
                    OverlayState.queueChanged();
                }

                @Override
                public long cookMillis(JeiShapes.Recipe r)
                {
                    // Only smelting recipes with at least one input get a time; all others return
                    // -1.
                    if (r == null || r.inputs.isEmpty()
                            || !"minecraft.smelting"
                            .equals(r.category.getUid()))
                    {
                        return -1L;
                    }
                    // The furnace's cook time for the first input is in ticks, and each tick is 50
                    // ms: 200 ticks give 200 × 50 = 10000 ms.
                    return FURNACE
                            .func_174904_a(r.inputs.get(0)) * 50L;
                }

                @Override
                public void takeMarks(StepEngine.Step<ItemStack, JeiShapes.Recipe> take)
                {
                    Minecraft mc = Minecraft.func_71410_x();
                    // Take marks are drawn only while a container screen is open; otherwise the
                    // call does nothing.
                    if (mc.field_71462_r instanceof GuiContainer)
                    {
                        GuidedHud.takeMarks(mc,
                                (GuiContainer) mc.field_71462_r, take);
                    }
                }

                @Override
                public void failed(Throwable t)
                {
                    if (AnrRo.logger != null)
                    {
                        AnrRo.logger.warn("[anrro] guided crafting failed", t);
                    }
                }
            };

    /**
     * The guide that reads the live client through READ and reports through HOST.
     */
    public static final GuideTick<ItemStack, JeiShapes.Recipe> REAL =
            new GuideTick<ItemStack, JeiShapes.Recipe>(READ, HOST);
    /**
     * The guide that tick() and the browse calls act on; it stays REAL unless show() replaces it.
     */
    static GuideTick<ItemStack, JeiShapes.Recipe> TICK = REAL;

    /** Swaps in a practice guide; null restores the real one. */
    public static void show(GuideTick<ItemStack, JeiShapes.Recipe> practice)
    {
        TICK = practice != null ? practice : REAL;
    }

    static void tick()
    {
        // The goggle queue ticks on every tick before the guide, whether the real guide or a
        // practice one is active.
        GoggleControl.QUEUE.tick();
        TICK.tick();
    }

    public static void browse(int d)
    {
        TICK.browse(d);
    }

    public static void browseReset()
    {
        TICK.browseReset();
    }

    static boolean storageStepShown()
    {
        return TICK.storageStepShown();
    }

    static java.util.List<net.pelsator.anrro.drill.PinRule.Pin> pins()
    {
        // Pins come from the shared count over the overlay's queue, not from the active guide.
        return GuidedHud.COUNT.pins(OverlayState.queue());
    }

}
