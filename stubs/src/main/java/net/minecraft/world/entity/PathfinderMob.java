// Stand-in for Minecraft's PathfinderMob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class PathfinderMob {
}
