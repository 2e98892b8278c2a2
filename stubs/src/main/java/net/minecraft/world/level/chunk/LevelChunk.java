// Stand-in for Minecraft's LevelChunk: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
