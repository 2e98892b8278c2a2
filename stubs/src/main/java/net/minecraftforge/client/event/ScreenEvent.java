// Stand-in for Forge's ScreenEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class ScreenEvent {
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
    public static class MouseButtonPressed {
        public static class Pre {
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
    public static class Render {
        public static class Post {
        }
        public static class Pre {
        }
    }
}
