// Stand-in for Minecraft's VoxelShape: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
