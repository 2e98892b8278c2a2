// Stand-in for Forge's ScreenEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

/** Posted by the host's screen loop; each event carries the screen it is about. */
public class ScreenEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.client.gui.screens.Screen screen;

    protected ScreenEvent(net.minecraft.client.gui.screens.Screen screen) { this.screen = screen; }

    public net.minecraft.client.gui.screens.Screen getScreen() { return screen; }

    public static class MouseInput extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;

        protected MouseInput(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
    }

    public static class CharacterTyped {
        public static class Pre {
        }
    }
    public static class Init {
        public static class Post {
        }
    }
    public static class KeyPressed {
        public static class Pre {
        }
    }
    public static class MouseButtonPressed extends MouseInput {
        private final int button;

        protected MouseButtonPressed(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public int getButton() { return button; }

        public static class Pre extends MouseButtonPressed {
            public Pre(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, int button) { super(screen, mouseX, mouseY, button); }
        }
    }
    public static class MouseButtonReleased {
        public static class Pre {
        }
    }
    public static class MouseScrolled {
        public static class Pre {
        }
    }
    public static class Opening {
    }
    public static class Render extends ScreenEvent {
        private final net.minecraft.client.gui.GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(net.minecraft.client.gui.screens.Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public net.minecraft.client.gui.GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }
        public float getPartialTick() { return partialTick; }

        public static class Post extends Render {
            public Post(net.minecraft.client.gui.screens.Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { super(screen, guiGraphics, mouseX, mouseY, partialTick); }
        }
        public static class Pre extends Render {
            public Pre(net.minecraft.client.gui.screens.Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { super(screen, guiGraphics, mouseX, mouseY, partialTick); }
        }
    }
}
