// Stand-in for Minecraft's ServerboundMovePlayerPacket: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

public class ServerboundMovePlayerPacket {
}
