// Stand-in for Minecraft's TagKey: only the members corewithstuff calls.
package net.minecraft.tags;

public class TagKey<T> {
}
