// Stand-in for Minecraft's Timer: only the members corewithstuff calls.
package net.minecraft.client;

public class Timer {
}
