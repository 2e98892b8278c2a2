// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
