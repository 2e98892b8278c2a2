// Stand-in for Minecraft's ListTag: only the members corewithstuff calls.
package net.minecraft.nbt;

public class ListTag {
}
