// Stand-in for Minecraft's RandomSource: only the members corewithstuff calls.
package net.minecraft.util;

public class RandomSource {
}
