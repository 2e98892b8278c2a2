// Stand-in for Minecraft's Connection: only the members corewithstuff calls.
package net.minecraft.network;

public class Connection {
}
