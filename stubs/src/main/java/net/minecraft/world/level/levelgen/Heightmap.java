// Stand-in for Minecraft's Heightmap: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}
