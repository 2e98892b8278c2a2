// Stand-in for Minecraft's AABB: only the members corewithstuff calls.
package net.minecraft.world.phys;

public class AABB {
}
