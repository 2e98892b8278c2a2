// Stand-in for Minecraft's Husk: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Husk {
}
