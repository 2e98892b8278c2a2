/*
 * A machine block whose state tracks LIT and a horizontal FACING, backed by an
 * AlloySmelterBlockEntity. Using it on the server opens that entity's menu. When the block is
 * replaced by a different block, the entity's drops() runs before the base removal logic. Only the
 * server gets a ticker, and that ticker forwards each tick to the entity's tick(level, pos,
 * state).
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.AlloySmelterBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

public class AlloySmelterBlock extends BaseEntityBlock {

    /**
     * A full 16x16x16 cube, returned as the outline for every state.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public AlloySmelterBlock (BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // Defaults are unlit and facing north. This class only ever sets LIT here, in the default
        // state.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Both properties must be registered here, or the constructor and m_5573_ could not set
        // them.
        pBuilder.m_61104_(new Property[]{LIT, FACING});
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // Overrides the base render shape so the block is drawn from its model.
        return  RenderShape.MODEL;
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pMovedByPiston) {
        // The check compares blocks, not states. A change to LIT or FACING keeps the entity and
        // its contents; only a swap to another block or to air calls drops().
        if(pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if(blockEntity instanceof AlloySmelterBlockEntity) {
                ((AlloySmelterBlockEntity)blockEntity).drops();
            }
        }
        // The super call comes after drops() so the block entity can still be looked up at this
        // position while its contents are dropped.
        super.m_6810_(pState, pLevel, pPos, pNewState, pMovedByPiston);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // The menu is opened only on the server, with the position passed along so the client can
        // find the same entity.
        if(!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof AlloySmelterBlockEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (AlloySmelterBlockEntity)entity, pPos);
            } else {
                // Reaching this means the block has no AlloySmelterBlockEntity at its own
                // position, and the interaction stops with an exception.
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }

        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new AlloySmelterBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Clients get no ticker at all.
        if(pLevel.m_5776_()) {
            return null;
        }

        // m_152132_ checks the requested type against ALLOY_SMELTER_BE. Because the lambda's
        // entity parameter is typed, it can call tick(level, pos, state) directly.
        return m_152132_(pBlockEntityType, ModBlockEntities.ALLOY_SMELTER_BE.get(),
                (pLevel1, pPos, pState1, pBlockEntity) -> pBlockEntity.tick(pLevel1, pPos, pState1));
    }
}
