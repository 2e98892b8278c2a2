// Stand-in for Forge's NetworkEvent: only the members corewithstuff calls.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
    }
}
