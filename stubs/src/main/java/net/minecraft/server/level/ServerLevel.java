// Stand-in for Minecraft's ServerLevel: only the members corewithstuff calls.
package net.minecraft.server.level;

public class ServerLevel {
}
