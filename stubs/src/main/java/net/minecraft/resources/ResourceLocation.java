// Stand-in for Minecraft's ResourceLocation: only the members corewithstuff calls.
package net.minecraft.resources;

public class ResourceLocation {
}
