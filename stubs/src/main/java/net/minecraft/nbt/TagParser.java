// Stand-in for Minecraft's TagParser: only the members corewithstuff calls.
package net.minecraft.nbt;

public class TagParser {
}
