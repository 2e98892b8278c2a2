// Stand-in for Minecraft's ChunkAccess: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
