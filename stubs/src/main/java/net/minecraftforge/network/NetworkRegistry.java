// Stand-in for Forge's NetworkRegistry: only the members corewithstuff calls.
package net.minecraftforge.network;

public class NetworkRegistry {
    public static class ChannelBuilder {
    }
}
