// Stand-in for Forge's PacketDistributor: only the members corewithstuff calls.
package net.minecraftforge.network;

public class PacketDistributor {
    public static class PacketTarget {
    }
}
