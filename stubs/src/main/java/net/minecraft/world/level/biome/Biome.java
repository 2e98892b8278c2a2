// Stand-in for Minecraft's Biome: only the members corewithstuff calls.
package net.minecraft.world.level.biome;

public class Biome {
}
