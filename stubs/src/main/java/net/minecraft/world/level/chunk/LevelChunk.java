// Stand-in for Minecraft's LevelChunk: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(net.minecraft.world.level.Level level, int chunkX, int chunkZ) {
        super(level, chunkX, chunkZ);
    }
}
