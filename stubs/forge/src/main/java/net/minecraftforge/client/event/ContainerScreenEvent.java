// Stand-in for Forge 47's net.minecraftforge.client.event.ContainerScreenEvent: a container screen's layers being drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ContainerScreenEvent extends Event {
    private final AbstractContainerScreen<?> screen;

    protected ContainerScreenEvent(AbstractContainerScreen<?> screen) { this.screen = screen; }

    public AbstractContainerScreen<?> getContainerScreen() { return screen; }

    /** A layer of the screen being drawn. */
    public abstract static class Render extends ContainerScreenEvent {
        private final GuiGraphics graphics;
        private final int mouseX, mouseY;

        protected Render(AbstractContainerScreen<?> screen, GuiGraphics graphics, int mouseX, int mouseY) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }

        /** After the background, before the widgets and slots: screen coordinates. */
        public static class Background extends Render {
            public Background(AbstractContainerScreen<?> screen, GuiGraphics graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }

        /** After the slots and labels, before the cursor stack: coordinates relative to the screen's corner. */
        public static class Foreground extends Render {
            public Foreground(AbstractContainerScreen<?> screen, GuiGraphics graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }
    }
}
