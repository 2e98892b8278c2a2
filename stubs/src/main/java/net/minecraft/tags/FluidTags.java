// Stand-in for Minecraft's FluidTags: only the members corewithstuff calls.
package net.minecraft.tags;

public class FluidTags {
}
