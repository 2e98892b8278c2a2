// Stand-in for Minecraft's LevelChunkSection: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
