// Stand-in for Minecraft's SlabBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft, no slab type or waterlogged property is added to the states.
 */
public class SlabBlock extends Block {
    public SlabBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
