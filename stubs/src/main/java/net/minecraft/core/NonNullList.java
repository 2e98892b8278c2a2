// Stand-in for Minecraft's NonNullList: only the members corewithstuff calls.
package net.minecraft.core;

public class NonNullList<T> {
}
