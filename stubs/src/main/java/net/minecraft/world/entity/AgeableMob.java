// Stand-in for Minecraft's AgeableMob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class AgeableMob {
}
