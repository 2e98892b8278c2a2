// Stand-in for Forge's ClientPlayerNetworkEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingIn {
    }
    public static class LoggingOut {
    }
}
