// Stand-in for Minecraft's IntTag: only the members corewithstuff calls.
package net.minecraft.nbt;

public class IntTag {
}
