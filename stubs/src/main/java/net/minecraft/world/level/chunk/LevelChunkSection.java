// Stand-in for Minecraft's LevelChunkSection: only the members corewithstuff calls.
package net.minecraft.world.level.chunk;

/** 16x16x16 blocks of the level, read through to its block states. */
public class LevelChunkSection {
    private final net.minecraft.world.level.Level level;
    private final int baseX;
    private final int baseY;
    private final int baseZ;

    LevelChunkSection(net.minecraft.world.level.Level level, int chunkX, int sectionY, int chunkZ) {
        this.level = level;
        this.baseX = chunkX << 4;
        this.baseY = sectionY << 4;
        this.baseZ = chunkZ << 4;
    }

    public net.minecraft.world.level.block.state.BlockState m_62982_(int x, int y, int z) {
        return level.m_8055_(new net.minecraft.core.BlockPos(baseX + x, baseY + y, baseZ + z));
    }

    /** Whether any block of the section matches. */
    public boolean m_63002_(java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> predicate) {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            if (predicate.test(m_62982_(x, y, z))) return true;
        }
        return false;
    }

    public boolean m_188008_() {
        return !m_63002_(state -> !state.m_60795_());
    }
}
