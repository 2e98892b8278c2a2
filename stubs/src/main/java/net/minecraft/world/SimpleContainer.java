// Stand-in for Minecraft's SimpleContainer: only the members corewithstuff calls.
package net.minecraft.world;

public class SimpleContainer {
}
