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

    public static class CharacterTyped extends ScreenEvent {
        private final char codePoint;
        private final int modifiers;

        protected CharacterTyped(net.minecraft.client.gui.screens.Screen screen, char codePoint, int modifiers) {
            super(screen);
            this.codePoint = codePoint;
            this.modifiers = modifiers;
        }

        public char getCodePoint() { return codePoint; }
        public int getModifiers() { return modifiers; }

        public static class Pre extends CharacterTyped {
            public Pre(net.minecraft.client.gui.screens.Screen screen, char codePoint, int modifiers) { super(screen, codePoint, modifiers); }
        }
    }
    /** Posted when a screen is built; widgets added here join the screen. */
    public static class Init extends ScreenEvent {
        private final java.util.function.Consumer<net.minecraft.client.gui.components.events.GuiEventListener> add;

        protected Init(net.minecraft.client.gui.screens.Screen screen, java.util.function.Consumer<net.minecraft.client.gui.components.events.GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        public void addListener(net.minecraft.client.gui.components.events.GuiEventListener listener) {
            add.accept(listener);
        }

        public static class Post extends Init {
            public Post(net.minecraft.client.gui.screens.Screen screen, java.util.function.Consumer<net.minecraft.client.gui.components.events.GuiEventListener> add) {
                super(screen, add);
            }
        }
    }
    public static class KeyPressed extends ScreenEvent {
        private final int keyCode, scanCode, modifiers;

        protected KeyPressed(net.minecraft.client.gui.screens.Screen screen, int keyCode, int scanCode, int modifiers) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
            this.modifiers = modifiers;
        }

        public int getKeyCode() { return keyCode; }
        public int getScanCode() { return scanCode; }
        public int getModifiers() { return modifiers; }

        public static class Pre extends KeyPressed {
            public Pre(net.minecraft.client.gui.screens.Screen screen, int keyCode, int scanCode, int modifiers) { super(screen, keyCode, scanCode, modifiers); }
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
    public static class MouseButtonReleased extends MouseInput {
        /**
         * Stored but never exposed; Forge's MouseButtonReleased has getButton, which this stub
         * lacks.
         */
        private final int button;

        protected MouseButtonReleased(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public static class Pre extends MouseButtonReleased {
            public Pre(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, int button) { super(screen, mouseX, mouseY, button); }
        }
    }
    public static class MouseScrolled extends MouseInput {
        private final double scrollDelta;

        protected MouseScrolled(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, double scrollDelta) {
            super(screen, mouseX, mouseY);
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() { return scrollDelta; }

        public static class Pre extends MouseScrolled {
            public Pre(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, double scrollDelta) { super(screen, mouseX, mouseY, scrollDelta); }
        }
    }
    /** Posted before a screen opens; cancelling keeps the old one. */
    public static class Opening extends ScreenEvent {
        public Opening(net.minecraft.client.gui.screens.Screen screen) { super(screen); }
    }
    public static class Render extends ScreenEvent {
        private final net.minecraft.client.gui.GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;
        /**
         * Kept without a getter here, while Forge's Render event offers getPartialTick.
         */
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

        public static class Post extends Render {
            public Post(net.minecraft.client.gui.screens.Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { super(screen, guiGraphics, mouseX, mouseY, partialTick); }
        }
        public static class Pre extends Render {
            public Pre(net.minecraft.client.gui.screens.Screen screen, net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { super(screen, guiGraphics, mouseX, mouseY, partialTick); }
        }
    }
}
