// Stand-in for Minecraft's Container: only the members corewithstuff calls.
package net.minecraft.world;

public class Container {
}
