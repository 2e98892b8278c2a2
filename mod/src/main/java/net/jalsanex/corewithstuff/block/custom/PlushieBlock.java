/*
 * Defines a small placeable plushie whose block entity can record an owner name. Placement stores
 * one of 16 ROTATION steps, and interaction copies the name of a held Items.f_42656_ stack into
 * PlushieBlockEntity. When an owner is set, both the drop built in m_5707_ and the stack from
 * m_7397_ carry the block entity's saved tag under "BlockEntityTag". Interaction is refused unless
 * FeatureFlagManager reports "builtin/plushie".
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.jalsanex.corewithstuff.block.entity.PlushieBlockEntity;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

import org.jetbrains.annotations.Nullable;

public class PlushieBlock extends BaseEntityBlock {

    /**
     * ROTATION holds the 0..15 value computed in m_5573_. It is registered in m_7926_, which the
     * constructor relies on when it sets the default state to 0.
     */
    public static final IntegerProperty ROTATION = BlockStateProperties.f_61390_;


    /**
     * m_5940_ returns this one shape for every state, so the rotation does not change the outline.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 8, 11);

    public PlushieBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ROTATION, 0));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The flag check comes first, so with the flag missing even a named stack is left
        // untouched and both sides return FAIL. The chat message goes out only where m_5776_ is
        // false, so it is sent once.
        if (!FeatureFlagManager.hasFlag("builtin/plushie")) {

            if (!level.m_5776_()) {
                player.m_213846_(Component.m_237113_("§cThe Plushie feature is not enabled on this world!"));
            }
            return InteractionResult.FAIL;
        }

        ItemStack stack = player.m_21120_(hand);
        // Only an Items.f_42656_ stack for which m_41788_ is true goes further. Any other stack,
        // or that item with m_41788_ false, falls through to PASS.
        if (stack.m_150930_(Items.f_42656_)) {
            if (stack.m_41788_()) {
                // The owner is written only where f_46443_ is false. Both sides still return
                // m_19078_ of the same flag.
                if (!level.f_46443_) {
                    BlockEntity be = level.m_7702_(pos);
                    if (be instanceof PlushieBlockEntity plushie) {
                        plushie.setOwnerName(stack.m_41786_().getString());
                        level.m_5594_(null, pos, SoundEvents.f_12493_, SoundSource.BLOCKS, 1.0f, 1.0F);

                        // One item is consumed per naming unless m_7500_ is true. Nothing is
                        // consumed if the block entity is missing or of another type.
                        if (!player.m_7500_()) stack.m_41774_(1);
                    }
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }

        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The float from the context is scaled to 16 steps per full turn and offset by 0.5 before
        // m_14107_. For example, 90 gives 90*16/360 + 0.5 = 4.5. The & 15 wraps any result into
        // 0..15, so -1 becomes 15 and 16 becomes 0.
        int rot = Mth.m_14107_((double)(context.m_7074_() * 16.0F / 360.0F) + 0.5D) & 15;
        return this.m_49966_().m_61124_(ROTATION, rot);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ROTATION);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Particles and the custom drop happen only where f_46443_ is false. super.m_5707_ still
        // runs on both sides afterwards.
        if (!level.f_46443_) {
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_123796_,
                        pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                        15,
                        0.25D, 0.25D, 0.25D,
                        0.05D
                );
            }

            if (!player.m_7500_()) {
                // A fresh stack of this block is dropped directly when m_7500_ is false. If an
                // owner is set, the block entity's saved tag is stored under "BlockEntityTag" so
                // the name travels with the item.
                ItemStack stack = new ItemStack(this);
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof PlushieBlockEntity plushie && plushie.getOwner() != null) {
                    CompoundTag tag = new CompoundTag();
                    plushie.m_183515_(tag);

                    stack.m_41784_().m_128365_("BlockEntityTag", tag);
                    // The owner is cleared only after it has been copied into the stack, so the
                    // block entity no longer holds it when super.m_5707_ runs.
                    plushie.clearOwner();
                }

                m_49840_(level, pos, stack);
            }
        }

        super.m_5707_(level, pos, state, player);
    }

    /**
     * Builds the same tagged stack as the drop path, but it neither clears the owner nor checks
     * the side; it only reads the block entity.
     */
    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        ItemStack stack = new ItemStack(this);
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof PlushieBlockEntity plushie && plushie.getOwner() != null) {
            CompoundTag tag = new CompoundTag();
            plushie.m_183515_(tag);

            stack.m_41784_().m_128365_("BlockEntityTag", tag);
        }

        return stack;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PlushieBlockEntity(pos, state);
    }
}
