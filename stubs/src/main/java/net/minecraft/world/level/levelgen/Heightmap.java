// Stand-in for Minecraft's Heightmap: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /**
     * Lacks Minecraft's worldgen-only _WG types.
     */
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR }
}
