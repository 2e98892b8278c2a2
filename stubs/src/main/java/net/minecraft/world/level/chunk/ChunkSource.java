// Stand-in for Minecraft's ChunkSource: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

/** Hands out chunk views of one level; every chunk of the stand-in level is loaded. */
public class ChunkSource {
    private final net.minecraft.world.level.Level level;

    public ChunkSource(net.minecraft.world.level.Level level) {
        this.level = level;
    }

    public LevelChunk m_7587_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // Ignores status and load; never null, unlike Minecraft.
        return new LevelChunk(level, chunkX, chunkZ);
    }
}
