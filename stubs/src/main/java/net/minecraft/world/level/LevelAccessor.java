// Stand-in for Minecraft's LevelAccessor: only the members corewithstuff calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    net.minecraft.util.RandomSource m_213780_();

    boolean m_7967_(net.minecraft.world.entity.Entity entity);
}
