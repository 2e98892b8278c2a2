// Stand-in for Minecraft's DoorBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52727_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_;
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoorHingeSide> f_52728_ =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61394_;
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52729_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61448_;
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoubleBlockHalf> f_52730_ =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61401_;

    public DoorBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties, net.minecraft.world.level.block.state.properties.BlockSetType type) {
        super(properties);
    }

    /** A half takes the other half's state; with the other half gone it becomes air. */
    @Override
    public net.minecraft.world.level.block.state.BlockState m_7417_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.Direction direction,
            net.minecraft.world.level.block.state.BlockState neighborState, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos,
            net.minecraft.core.BlockPos neighborPos) {
        net.minecraft.world.level.block.state.properties.DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (direction != (half == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN)) {
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }
        return neighborState.m_60713_(this) && neighborState.m_61143_(f_52730_) != half ? neighborState.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
    }
}
