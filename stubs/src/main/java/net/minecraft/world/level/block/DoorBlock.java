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

    /**
     * The set type is ignored here; Minecraft takes the door's sounds and whether a hand can open
     * it from it.
     */
    public DoorBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties, net.minecraft.world.level.block.state.properties.BlockSetType type) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_52726_, net.minecraft.core.Direction.NORTH).m_61124_(f_52727_, false).m_61124_(f_52728_, net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT)
                .m_61124_(f_52729_, false).m_61124_(f_52730_, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_);
    }

    /**
     * The lower half, facing the way the player faces, opened and powered when either half's place has a signal; none
     * (no placement) when the block above cannot be replaced or is above the build limit. The hinge is left, but right
     * beside a left-hinged lower door of this block facing the same way on the player's left, so the two make a pair.
     */
    @Override
    public net.minecraft.world.level.block.state.BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext context) {
        net.minecraft.core.BlockPos pos = context.m_8083_();
        net.minecraft.world.level.Level level = context.m_43725_();
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_247087_()) return null;
        boolean powered = level.m_276867_(pos) || level.m_276867_(pos.m_7494_());
        net.minecraft.core.Direction facing = context.m_8125_();
        // Minecraft's hinge choice also weighs the right-hand neighbour and where on the face the
        // player clicked; here only this left door counts.
        net.minecraft.world.level.block.state.BlockState left = level.m_8055_(pos.m_121945_(facing.m_122428_()));
        boolean paired = left.m_60713_(this) && left.m_61143_(f_52726_) == facing && left.m_61143_(f_52730_) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER
                && left.m_61143_(f_52728_) == net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT;
        return m_49966_().m_61124_(f_52726_, facing).m_61124_(f_52729_, powered).m_61124_(f_52727_, powered)
                .m_61124_(f_52728_, paired ? net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT : net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT);
    }

    /** The upper half is set above the placed lower half. */
    @Override
    public void m_6402_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), 3);
    }

    /** A half takes the other half's state; with the other half gone it becomes air. */
    @Override
    public net.minecraft.world.level.block.state.BlockState m_7417_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.Direction direction,
            net.minecraft.world.level.block.state.BlockState neighborState, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos,
            net.minecraft.core.BlockPos neighborPos) {
        net.minecraft.world.level.block.state.properties.DoubleBlockHalf half = state.m_61143_(f_52730_);
        // Minecraft also turns a lower half to air when the block below can no longer hold it;
        // this stub does not.
        if (direction != (half == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN)) {
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }
        return neighborState.m_60713_(this) && neighborState.m_61143_(f_52730_) != half ? neighborState.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
    }
}
