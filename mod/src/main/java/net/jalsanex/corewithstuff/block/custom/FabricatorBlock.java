/*
 * A block that faces a direction chosen when it is placed and is backed by a
 * FabricatorBlockEntity. Using it first checks the "builtin/fabricator" flag. With the flag set,
 * the side where m_5776_ is false either calls collectItems on a finished entity or opens the
 * entity's screen. When the block at pos changes to a different block, finished results are
 * spilled into the world before the superclass call. Ticking goes to the entity's own tick method.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.jalsanex.corewithstuff.block.entity.FabricatorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

import org.jetbrains.annotations.Nullable;

public class FabricatorBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public FabricatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the starting value for FACING, because m_5573_ sets FACING again for each
        // placement.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is not the context's m_8125_ direction itself but m_122424_ applied to it, set on
        // the default state.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // FACING must be declared here, because the constructor and m_5573_ both set it on states
        // built from this definition.
        pBuilder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }


    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FabricatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike GeneratorBlock, there is no side check here, so the type pairing with
        // FABRICATOR_BE given to m_152132_ is all that decides.
        return m_152132_(type, ModBlockEntities.FABRICATOR_BE.get(), (l, p, s, blockEntity) -> blockEntity.tick(l, p, s));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Comparing m_60734_ of the old and new state means a state change within the same block
        // skips both the spill and the superclass call.
        if (state.m_60734_() != newState.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof FabricatorBlockEntity fabricator) {
                // An entity whose hasFinished is false drops nothing here.
                if (fabricator.hasFinished) {
                    for (ItemStack stack : fabricator.getResultsToPrint()) {
                        Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
                    }
                }
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With the flag off, both sides return FAIL, but only the side where m_5776_ is false
        // sends the message.
        if (!FeatureFlagManager.hasFlag("builtin/fabricator")) {
            if (!level.m_5776_()) {
                player.m_213846_(Component.m_237113_("§cThe Fabricator feature is not enabled on this world!"));
            }
            return InteractionResult.FAIL;
        }
        if (!level.m_5776_()) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof FabricatorBlockEntity fabricator) {
                // A finished fabricator is emptied through collectItems and does not open its
                // screen. The ServerPlayer cast only happens inside the m_5776_ false branch, with
                // pos passed as the screen's extra data.
                if (fabricator.hasFinished) {
                    fabricator.collectItems(player);
                } else {
                    NetworkHooks.openScreen((ServerPlayer) player, fabricator, pos);
                }
            }
        }
        // The result depends only on m_5776_, even when no FabricatorBlockEntity is found at pos.
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
