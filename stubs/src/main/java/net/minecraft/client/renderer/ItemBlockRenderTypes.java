// Stand-in for Minecraft's ItemBlockRenderTypes: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class ItemBlockRenderTypes {
    private static final java.util.Map<net.minecraft.world.level.block.Block, RenderType> TYPES = new java.util.HashMap<>();

    /** Forge's way to put a block in a chunk layer. */
    public static void setRenderLayer(net.minecraft.world.level.block.Block block, RenderType type) {
        TYPES.put(block, type);
    }

    /** The chunk layer of a state: the one set for its block, else solid. */
    public static RenderType m_109282_(net.minecraft.world.level.block.state.BlockState state) {
        return TYPES.getOrDefault(state.m_60734_(), RenderType.m_110451_());
    }
}
