// Stand-in for Minecraft's ProfilerFiller: only the members corewithstuff calls.
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
