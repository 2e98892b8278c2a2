// Stand-in for Minecraft's WorldGenLevel: only the members corewithstuff calls.
package net.minecraft.world.level;

public class WorldGenLevel {
}
