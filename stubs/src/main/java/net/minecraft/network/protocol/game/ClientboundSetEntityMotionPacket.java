// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket {
}
