// Stand-in for Forge's ClientPlayerNetworkEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

/** Posted when the integrated client's player joins or leaves the world. */
public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
