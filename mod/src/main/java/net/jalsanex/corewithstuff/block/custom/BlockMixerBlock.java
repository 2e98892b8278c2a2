/*
 * Defines a horizontally facing block backed by a BlockMixerBlockEntity, with all interaction
 * gated on the "builtin/block_mixer" feature flag. Placement sets FACING, and the shape method
 * picks one of two boxes from FACING. The interaction method dispatches on the held item in a
 * fixed order. An empty hand with m_6144_() true opens a text edit screen on the client, and dyes
 * set the text colour. Items.f_151056_ and Items.f_42532_ switch glowing text on and off, and
 * anything else opens the block entity's menu through NetworkHooks.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;
import net.jalsanex.corewithstuff.client.ClientBlockMixerHooks;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

import org.jetbrains.annotations.Nullable;

public class BlockMixerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * The two shapes are the same box with the x and z ranges swapped: SHAPE_N_S spans 0–16 on x
     * and 1.5–14.5 on z, and SHAPE_E_W spans the reverse.
     */
    public static final VoxelShape SHAPE_N_S = Block.m_49796_(0.0D, 0.0D, 1.5D, 16.0D, 16.0D, 14.5D);
    public static final VoxelShape SHAPE_E_W = Block.m_49796_(1.5D, 0.0D, 0.0D, 14.5D, 16.0D, 16.0D);

    public BlockMixerBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces NORTH; m_7926_ must register FACING for this property to be
        // accepted in the state.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction dir = state.m_61143_(FACING);
        // Only EAST and WEST use SHAPE_E_W; every other FACING value, including NORTH and SOUTH,
        // falls through to SHAPE_N_S.
        return (dir == Direction.EAST || dir == Direction.WEST) ? SHAPE_E_W : SHAPE_N_S;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is the m_122424_() of the context's m_8125_() direction, so the placed state
        // depends on the placer's orientation.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlockMixerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // --- FEATURE FLAG CHECK ---
        if (!FeatureFlagManager.hasFlag("builtin/block_mixer")) {
            // Without the flag, the chat message is sent only where m_5776_() is false, but FAIL
            // is returned on both sides, so none of the branches below run.
            if (!level.m_5776_()) {
                player.m_213846_(Component.m_237113_("§cThe Block Mixer feature is not enabled on this world!"));
            }
            return InteractionResult.FAIL;
        }

        BlockEntity be = level.m_7702_(pos);
        // Any other block entity at pos, or none, yields PASS.
        if (be instanceof BlockMixerBlockEntity mixerBE) {
            ItemStack itemInHand = player.m_21120_(hand);

            // This is checked before the item branches, so an empty hand with m_6144_() true never
            // reaches the menu branch.
            if (player.m_6144_() && itemInHand.m_41619_()) {
                if (level.m_5776_()) {
                    // DistExecutor runs the screen-opening lambda only on Dist.CLIENT, so
                    // ClientBlockMixerHooks is touched only there.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBlockMixerHooks.openTextEditScreen(mixerBE));
                }
                return InteractionResult.m_19078_(level.m_5776_());
            }

            if (itemInHand.m_41720_() instanceof DyeItem dyeItem) {
                // The item branches run without a side check; one item is taken from the stack
                // unless m_7500_() is true.
                mixerBE.setTextColor(dyeItem.m_41089_().m_41071_());
                if (!player.m_7500_()) itemInHand.m_41774_(1);
                return InteractionResult.m_19078_(level.m_5776_());
            }

            // The glow item applies only when the state would change; if the text already glows,
            // the click falls through and opens the menu instead, and the same holds for
            // Items.f_42532_ on non-glowing text.
            if (itemInHand.m_150930_(Items.f_151056_) && !mixerBE.isGlowingText()) {
                mixerBE.setGlowingText(true);
                if (!player.m_7500_()) itemInHand.m_41774_(1);
                return InteractionResult.m_19078_(level.m_5776_());
            }

            if (itemInHand.m_150930_(Items.f_42532_) && mixerBE.isGlowingText()) {
                mixerBE.setGlowingText(false);
                if (!player.m_7500_()) itemInHand.m_41774_(1);
                return InteractionResult.m_19078_(level.m_5776_());
            }

            // This is reached for any other held item; the menu opens only where m_5776_() is
            // false, and the ServerPlayer cast relies on that branch.
            if (!level.m_5776_()) {
                NetworkHooks.openScreen(((ServerPlayer) player), mixerBE, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        }

        return InteractionResult.PASS;
    }
}
