// Stand-in for Minecraft's StairBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
    /**
     * Unlike Minecraft, no stair properties are added and baseState goes unused.
     */
    public StairBlock(java.util.function.Supplier<net.minecraft.world.level.block.state.BlockState> baseState,
            net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
