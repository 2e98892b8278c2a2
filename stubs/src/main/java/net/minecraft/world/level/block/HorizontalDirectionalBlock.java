// Stand-in for Minecraft's HorizontalDirectionalBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_54117_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;

    protected HorizontalDirectionalBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
