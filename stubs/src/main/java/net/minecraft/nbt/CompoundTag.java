// Stand-in for Minecraft's CompoundTag: only the members corewithstuff calls.
package net.minecraft.nbt;

public class CompoundTag {
}
