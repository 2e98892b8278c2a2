/*
 * Defines a horizontally facing machine block backed by a ChargerBlockEntity. Using the block
 * opens the entity's menu where m_5776_() is false. A ticker drives the entity's tick method, but
 * it is created only on that same side. When a different block replaces this one, the entity's
 * drops() is called before the base removal logic runs.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.ChargerBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

public class ChargerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ChargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The block starts facing NORTH; m_7926_ registers the property this relies on.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // FACING comes from m_122424_() applied to the context's m_8125_() direction.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // This compares blocks, not states, so a change that only alters FACING keeps the
        // contents. drops() runs only when a different block takes the position, and it is called
        // before super.m_6810_.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof ChargerBlockEntity chargerEntity) {
                chargerEntity.drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof ChargerBlockEntity) {
                // The cast assumes the player is a ServerPlayer in this branch. The m_19078_
                // result is returned on both sides, even when no menu opened because the entity
                // was missing.
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), (ChargerBlockEntity)entity, pPos);
            }
        }

        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returning null means no ticker where m_5776_() is true, so tick only runs on the other
        // side.
        if (pLevel.m_5776_()) {
            return null;
        }
        // m_152132_ matches the requested type against CHARGER_BE, so the lambda's cast is applied
        // only to charger entities.
        return m_152132_(pBlockEntityType, ModBlockEntities.CHARGER_BE.get(),
                (level, pos, state, blockEntity) -> ((ChargerBlockEntity) blockEntity).tick(level, pos, state));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new ChargerBlockEntity(pPos, pState);
    }
}
