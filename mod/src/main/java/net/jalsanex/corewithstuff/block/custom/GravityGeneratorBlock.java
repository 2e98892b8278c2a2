/*
 * A block tied to a gravity generator block entity. A server-side right-click opens the entity's
 * screen and writes the block position into the open packet. A ticker is given only on the server
 * and only for the matching block-entity type, and it calls the entity's tick each game tick.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.GravityGeneratorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

/**
 * The gravity generator: its block entity ticks on the server, and a right-click opens its screen
 * (the menu's client side reads the block position from the open packet).
 */
public class GravityGeneratorBlock extends BaseEntityBlock {

    public GravityGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens screens, and only if the block entity here is a gravity generator.
        if (!level.m_5776_() && level.m_7702_(pos) instanceof GravityGeneratorBlockEntity generator) {
            // The position is written into the open packet's extra data for the client menu.
            NetworkHooks.openScreen((ServerPlayer) player, generator, pos);
        }
        // Reports a side-dependent success so the click counts as handled on both client and
        // server.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GravityGeneratorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so the generator only runs on the server.
        if (level.m_5776_()) return null;
        // The helper returns a ticker only if the requested type is the gravity generator's type,
        // and null otherwise.
        return m_152132_(type, ModBlockEntities.GRAVITY_GENERATOR_BE.get(), (l, p, s, blockEntity) -> blockEntity.tick());
    }
}
