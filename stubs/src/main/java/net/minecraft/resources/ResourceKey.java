// Stand-in for Minecraft's ResourceKey: only the members corewithstuff calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
