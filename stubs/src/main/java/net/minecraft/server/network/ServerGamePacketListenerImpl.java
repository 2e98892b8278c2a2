// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members corewithstuff calls.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
