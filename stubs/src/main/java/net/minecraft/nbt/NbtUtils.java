// Stand-in for Minecraft's NbtUtils: only the members corewithstuff calls.
package net.minecraft.nbt;

public class NbtUtils {
}
