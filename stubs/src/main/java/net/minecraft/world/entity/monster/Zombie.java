// Stand-in for Minecraft's Zombie: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Zombie {
}
