// Stand-in for Minecraft's Tag: only the members corewithstuff calls.
package net.minecraft.nbt;

public class Tag {
}
