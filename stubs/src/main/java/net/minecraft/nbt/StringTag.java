// Stand-in for Minecraft's StringTag: only the members corewithstuff calls.
package net.minecraft.nbt;

public class StringTag {
}
