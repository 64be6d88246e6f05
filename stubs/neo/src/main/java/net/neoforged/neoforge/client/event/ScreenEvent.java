// Stand-in for net.neoforged.neoforge.client.event.ScreenEvent: a screen is drawn or clicked.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() { return screen; }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor guiGraphics;
        private final int mouseX;
        private final int mouseY;

        /**
         * The partial tick is dropped in this stub, so there is no getPartialTick as on NeoForge's
         * Render event.
         */
        protected Render(Screen screen, GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphicsExtractor getGuiGraphics() { return guiGraphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        /** After the screen drew itself. */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
                super(screen, g, mouseX, mouseY, partialTick);
            }
        }

        /** A container screen drew its panel, before its slots; screen coordinates. */
        public static class Background extends Render {
            public Background(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
                super(screen, g, mouseX, mouseY, partialTick);
            }
        }

        /** A container screen drew its slots and labels, before the held stack and tooltips; screen coordinates. */
        public static class Foreground extends Render {
            public Foreground(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
                super(screen, g, mouseX, mouseY, partialTick);
            }
        }
    }

    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final MouseButtonEvent event;

        protected MouseButtonPressed(Screen screen, MouseButtonEvent event) {
            super(screen);
            this.event = event;
        }

        public double getMouseX() { return event.x(); }

        public double getMouseY() { return event.y(); }

        /** The SDL button: 1 left, 2 middle, 3 right. */
        public int getButton() { return event.button(); }

        /** Before the screen takes the press; cancelled, the screen never gets it. */
        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent event) {
                super(screen, event);
            }
        }
    }
}
