// Stand-in for Forge's InputEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class InputEvent {
    public static class InteractionKeyMappingTriggered {
    }
    public static class Key {
    }
    public static class MouseButton {
    }
    public static class MouseScrollingEvent {
    }
}
