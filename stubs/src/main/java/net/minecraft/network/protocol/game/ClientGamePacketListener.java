// Stand-in for Minecraft's ClientGamePacketListener: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
