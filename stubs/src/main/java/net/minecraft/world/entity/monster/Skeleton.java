// Stand-in for Minecraft's Skeleton: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Skeleton {
}
