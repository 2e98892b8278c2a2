/*
 * Defines a horizontally facing solar generator block whose work is done by
 * SolarGeneratorBlockEntity. The FACING value picks one of two collision outlines, and interaction
 * opens the block entity's screen through NetworkHooks. Only the side where m_5776_ is false gets
 * a ticker, and that ticker forwards to the block entity's tick. ACTIVE starts false and is only
 * read in this class, to gate an ambient sound.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.block.entity.SolarGeneratorBlockEntity;

import org.jetbrains.annotations.Nullable;

public class SolarGeneratorBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * ACTIVE is a plain boolean state property named "active". It is registered alongside FACING
     * in m_7926_ and checked by m_214162_.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /**
     * Each outline is the union of three boxes whose coordinates run past 0..16, so the collision
     * area reaches beyond the block's own cell. The east/west version swaps the first and third
     * value of each outer box corner, and the middle column is identical in both.
     */
    protected static final VoxelShape NORTH_SOUTH_SHAPE = Shapes.m_83124_(
            Block.m_49796_(-11, 0, -6, 27, 2, 22),
            Block.m_49796_(4, 2, 4, 12, 21, 12),
            Block.m_49796_(-14, 21, -12, 30, 32, 28)
    );
    protected static final VoxelShape EAST_WEST_SHAPE = Shapes.m_83124_(
            Block.m_49796_(-6, 0, -11, 22, 2, 27),
            Block.m_49796_(4, 2, 4, 12, 21, 12),
            Block.m_49796_(-12, 21, -14, 28, 32, 30)
    );

    public SolarGeneratorBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ACTIVE, false));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction dir = state.m_61143_(FACING);

        // Only EAST and WEST select the swapped outline; NORTH, SOUTH and any other value fall
        // back to NORTH_SOUTH_SHAPE.
        if (dir == Direction.EAST || dir == Direction.WEST) return EAST_WEST_SHAPE;
        return NORTH_SOUTH_SHAPE;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ACTIVE);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the context's direction passed through m_122424_, and ACTIVE keeps its
        // default of false.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.m_5776_()) {
            // The screen opens only where m_5776_ is false and only if the block entity at pos is
            // a SolarGeneratorBlockEntity. On that side the player is cast to ServerPlayer for
            // NetworkHooks.
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof SolarGeneratorBlockEntity) {
                NetworkHooks.openScreen((ServerPlayer) player, (SolarGeneratorBlockEntity) entity, pos);
            }
        }

        // Both sides return m_19078_ of their own m_5776_ value. The result therefore depends on
        // the side, not on whether a screen was opened.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The sound plays only while ACTIVE is true and the draw m_188503_(4) returns 0. It is
        // placed at the block's centre with the fixed floats 0.15f and 0.5f and a final false.
        if (state.m_61143_(ACTIVE) && random.m_188503_(4) == 0) {
            level.m_7785_(
                    pos.m_123341_() + 0.5D,
                    pos.m_123342_() + 0.5D,
                    pos.m_123343_() + 0.5D,
                    SoundEvents.f_11737_,
                    SoundSource.BLOCKS,
                    0.15f,
                    0.5f,
                    false
            );
        }
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SolarGeneratorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only where m_5776_ is false. m_152132_ is given the requested type and
        // SOLAR_GENERATOR_BE, which lets the lambda call tick on blockEntity directly.
        return level.m_5776_() ? null : m_152132_(type,
                ModBlockEntities.SOLAR_GENERATOR_BE.get(),
                (lvl, pos, blockState, blockEntity) -> blockEntity.tick(lvl, pos, blockState)
        );
    }
}
