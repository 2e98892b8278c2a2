// Stand-in for Minecraft's SnowGolem: only the members corewithstuff calls.
package net.minecraft.world.entity.animal;

public class SnowGolem {
}
