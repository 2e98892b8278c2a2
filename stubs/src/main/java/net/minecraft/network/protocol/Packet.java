// Stand-in for Minecraft's Packet: only the members corewithstuff calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
