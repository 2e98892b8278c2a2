// Stand-in for Minecraft's ChunkAccess: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

/** A 16-block column of the level, cut into 16-high sections from the bottom of the world. */
public abstract class ChunkAccess implements net.minecraft.world.level.BlockGetter {
    protected final net.minecraft.world.level.Level level;
    protected final int chunkX;
    protected final int chunkZ;
    private final LevelChunkSection[] sections;

    protected ChunkAccess(net.minecraft.world.level.Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        int bottom = level.m_141937_() >> 4;
        int top = (level.m_151558_() - 1) >> 4;
        this.sections = new LevelChunkSection[top - bottom + 1];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, chunkX, bottom + i, chunkZ);
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** Index of the section holding block height y's section number. */
    public int m_151566_(int sectionY) {
        return sectionY - (level.m_141937_() >> 4);
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(net.minecraft.core.BlockPos pos) {
        return level.m_7702_(pos);
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        return level.m_8055_(pos);
    }
}
