// Stand-in for Minecraft's Containers: only the members corewithstuff calls.
package net.minecraft.world;

public class Containers {
}
