/*
 * Defines an energy cable block whose state holds one boolean per direction plus HAS_CORE. Its
 * shape is assembled from a centre box and one arm box for each connected side. Connections are
 * recomputed from neighbouring block entities at placement and whenever a neighbour update reaches
 * m_7417_. A WrenchItem use changes HAS_CORE where m_5776_() is false. The
 * EnergyCableBlockEntity's tick runs through a ticker that is created only on that side.
 */
package net.jalsanex.corewithstuff.block.custom;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.jalsanex.corewithstuff.block.entity.EnergyCableBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.item.WrenchItem;

import org.jetbrains.annotations.Nullable;

public class EnergyCableBlock extends BaseEntityBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
    public static final BooleanProperty WEST = BlockStateProperties.f_61371_;
    public static final BooleanProperty UP = BlockStateProperties.f_61366_;
    public static final BooleanProperty DOWN = BlockStateProperties.f_61367_;
    /**
     * HAS_CORE is the one property not derived from neighbours; connection recomputation carries
     * it over, and in this class only the wrench branch changes it.
     */
    public static final BooleanProperty HAS_CORE = BooleanProperty.m_61465_("has_core");

    /**
     * All arms share the 6–10 cross-section of CORE, and each runs from the centre at 8 to one
     * face at 0 or 16 along its axis.
     */
    private static final VoxelShape CORE = Block.m_49796_(6.0D, 6.0D, 6.0D, 10.0D, 10.0D, 10.0D);
    private static final Map<Direction, VoxelShape> ARM_SHAPES = Map.of(
            Direction.NORTH, Block.m_49796_(6.0D, 6.0D, 0.0D, 10.0D, 10.0D, 8.0D),
            Direction.SOUTH, Block.m_49796_(6.0D, 6.0D, 8.0D, 10.0D, 10.0D, 16.0D),
            Direction.EAST,  Block.m_49796_(8.0D, 6.0D, 6.0D, 16.0D, 10.0D, 10.0D),
            Direction.WEST,  Block.m_49796_(0.0D, 6.0D, 6.0D, 8.0D, 10.0D, 10.0D),
            Direction.UP,    Block.m_49796_(6.0D, 8.0D, 6.0D, 10.0D, 16.0D, 10.0D),
            Direction.DOWN,  Block.m_49796_(6.0D, 0.0D, 6.0D, 10.0D, 8.0D, 10.0D)
    );

    public EnergyCableBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // The default state has no connections and the core shown; placement overwrites the six
        // direction values.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(NORTH, false)
                .m_61124_(SOUTH, false)
                .m_61124_(EAST, false)
                .m_61124_(WEST, false)
                .m_61124_(UP, false)
                .m_61124_(DOWN, false)
                .m_61124_(HAS_CORE, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN, HAS_CORE);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // The shape starts from m_83040_() and merges the core and each set arm with
        // BooleanOp.f_82695_. For example, HAS_CORE true with NORTH and UP set gives the core plus
        // the arms spanning z 0–8 and y 8–16.
        VoxelShape shape = Shapes.m_83040_();
        if (pState.m_61143_(HAS_CORE)) {
            shape = Shapes.m_83113_(shape, CORE, BooleanOp.f_82695_);
        }
        if (pState.m_61143_(NORTH)) shape = Shapes.m_83113_(shape, ARM_SHAPES.get(Direction.NORTH), BooleanOp.f_82695_);
        if (pState.m_61143_(SOUTH)) shape = Shapes.m_83113_(shape, ARM_SHAPES.get(Direction.SOUTH), BooleanOp.f_82695_);
        if (pState.m_61143_(EAST)) shape = Shapes.m_83113_(shape, ARM_SHAPES.get(Direction.EAST), BooleanOp.f_82695_);
        if (pState.m_61143_(WEST)) shape = Shapes.m_83113_(shape, ARM_SHAPES.get(Direction.WEST), BooleanOp.f_82695_);
        if (pState.m_61143_(UP)) shape = Shapes.m_83113_(shape, ARM_SHAPES.get(Direction.UP), BooleanOp.f_82695_);
        if (pState.m_61143_(DOWN)) shape = Shapes.m_83113_(shape, ARM_SHAPES.get(Direction.DOWN), BooleanOp.f_82695_);
        // If m_83281_() holds for the combined result, CORE is returned instead, so this case
        // still yields a box.
        return shape.m_83281_() ? CORE : shape;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Placement reads the neighbours around the context's m_8083_() position starting from the
        // default state, which keeps HAS_CORE true.
        return getConnectionState(pContext.m_43725_(), pContext.m_8083_(), this.m_49966_());
    }

    @Override
    public BlockState m_7417_(BlockState pState, Direction pDirection, BlockState pNeighborState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pNeighborPos) {
        // Every neighbour change recomputes all six sides, not just pDirection, and keeps the
        // current HAS_CORE value.
        return getConnectionState((Level)pLevel, pCurrentPos, pState);
    }

    private BlockState getConnectionState(Level level, BlockPos pos, BlockState currentState) {
        BlockState newState = currentState;
        // A side connects when the block entity next to it is another EnergyCableBlockEntity or
        // has the energy capability present on side dir.m_122424_(). No block entity means no
        // connection. For example, a cable below and a plain block with no entity to the north
        // give DOWN true and NORTH false.
        for (Direction dir : Direction.values()) {
            BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));
            BooleanProperty property = getPropertyForDirection(dir);
            boolean isConnected = false;
            if (neighbor != null) {
                if (neighbor instanceof EnergyCableBlockEntity ||
                        neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).isPresent()) {
                    isConnected = true;
                }
            }
            newState = newState.m_61124_(property, isConnected);
        }
        return newState;
    }

    /**
     * Each Direction maps to its property; the switch covers all six constants, so it needs no
     * default.
     */
    private BooleanProperty getPropertyForDirection(Direction dir) {
        return switch (dir) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Any WrenchItem in the used hand takes this branch and never reaches super. The state
        // with HAS_CORE changed by m_61122_ is written only where m_5776_() is false.
        if (pPlayer.m_21120_(pHand).m_41720_() instanceof WrenchItem) {
            if (!pLevel.m_5776_()) {
                pLevel.m_7731_(pPos, pState.m_61122_(HAS_CORE), 3);
            }
            return InteractionResult.m_19078_(pLevel.m_5776_());
        }
        return super.m_6227_(pState, pLevel, pPos, pPlayer, pHand, pHit);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new EnergyCableBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker is created where m_5776_() is true, and m_152132_ limits the tick lambda to
        // CABLE_BE entities.
        if (pLevel.m_5776_()) {
            return null;
        }
        return m_152132_(pBlockEntityType, ModBlockEntities.CABLE_BE.get(),
                (level, pos, state, blockEntity) -> blockEntity.tick(level, pos, state));
    }
}
