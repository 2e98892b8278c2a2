/*
 * A directional block that owns an AirlockProjectorBlockEntity. Placing it turns it to face the
 * player, using it opens the entity's menu on the server, and a server-only ticker calls the
 * entity's tick every game tick. FACING is its only state property.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.AirlockProjectorBlockEntity;

import org.jetbrains.annotations.Nullable;

public class AirlockProjectorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    @Override
    public InteractionResult m_6227_(BlockState pState, Level level, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // The screen is opened only on the logical server. Both sides return m_19078_ of the
        // client flag, so client and server report different results for the same click.
        if(!level.m_5776_()) {
            BlockEntity entity = level.m_7702_(pPos);
            if(entity instanceof AirlockProjectorBlockEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (AirlockProjectorBlockEntity)entity, pPos);
            } else {
                // A missing or wrongly typed block entity at this position counts as a broken
                // state and aborts the interaction with an exception.
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    public AirlockProjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING stays NORTH until m_5573_ sets it during placement.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Stores the reverse of the context's direction so the front points back at the placer. A
        // player looking north places a block facing south.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AirlockProjectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks on the server only
        return level.f_46443_ ? null : (lvl, pos, st, blockEntity) -> {
            // The type check skips any other block entity handed to the ticker instead of failing.
            if (blockEntity instanceof AirlockProjectorBlockEntity be) {
                be.tick();
            }
        };
    }

}
