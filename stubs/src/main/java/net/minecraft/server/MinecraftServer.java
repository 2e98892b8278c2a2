// Stand-in for Minecraft's MinecraftServer: only the members corewithstuff calls.
package net.minecraft.server;

public class MinecraftServer {
}
