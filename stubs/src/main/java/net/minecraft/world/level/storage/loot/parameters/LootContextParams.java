// Stand-in for Minecraft's LootContextParams: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
    /** The block state a broken block's loot is rolled for. */
    public static final LootContextParam<net.minecraft.world.level.block.state.BlockState> f_81461_ = new LootContextParam<>(new net.minecraft.resources.ResourceLocation("block_state"));
}
