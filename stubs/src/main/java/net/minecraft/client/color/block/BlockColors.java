// Stand-in for Minecraft's BlockColors: only the members corewithstuff calls.
package net.minecraft.client.color.block;

/** Tint colours of blocks (grass, leaves, water ...); -1 for a block with none registered. */
public class BlockColors {
    private final java.util.Map<net.minecraft.world.level.block.Block, BlockColor> colors = new java.util.HashMap<>();

    public void m_92589_(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
        for (net.minecraft.world.level.block.Block block : blocks) colors.put(block, color);
    }

    public int m_92577_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockAndTintGetter level,
                        net.minecraft.core.BlockPos pos, int tintIndex) {
        BlockColor color = colors.get(state.m_60734_());
        return color == null ? -1 : color.m_92566_(state, level, pos, tintIndex);
    }
}
