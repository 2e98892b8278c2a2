// Stand-in for Minecraft's Mob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class Mob {
}
