// Stand-in for Minecraft's ServerPlayer: only the members corewithstuff calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
