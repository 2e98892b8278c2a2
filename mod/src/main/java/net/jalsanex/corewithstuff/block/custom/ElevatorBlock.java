/*
 * Defines a horizontally facing elevator block whose ElevatorBlockEntity stores a disguise state,
 * tracks redstone input and holds a redstone pulse counter. Interaction is gated on the
 * "builtin/elevator" feature flag. Holding a block item applies that block's default state as the
 * disguise, while an empty hand or m_6047_() opens the elevator screen on the client. Neighbour
 * updates call the elevator on a rising power edge, and m_6378_ reports 15 while the entity's
 * pulse counter is above zero.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.client.ClientAccess;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

import org.jetbrains.annotations.Nullable;

public class ElevatorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ElevatorBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // --- FEATURE FLAG CHECK ---
        if (!FeatureFlagManager.hasFlag("builtin/elevator")) {
            // The message is sent only where m_5776_() is false; FAIL is returned on both sides.
            if (!level.m_5776_()) {
                player.m_213846_(Component.m_237113_("§cThe Elevator feature is not enabled on this world!"));
            }
            return InteractionResult.FAIL;
        }

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ElevatorBlockEntity elevator) {
            ItemStack itemInHand = player.m_21120_(hand);
            // The disguise changes only where f_46443_ is false, with m_6047_() false and a
            // non-empty hand.
            if (!level.f_46443_ && !player.m_6047_() && !itemInHand.m_41619_()) {
                if (itemInHand.m_41720_() instanceof BlockItem blockItem) {
                    BlockState newDisguise = blockItem.m_40614_().m_49966_();
                    // The elevator block itself is rejected as a disguise; any other block item's
                    // default state is accepted and replaces the current disguise.
                    if (newDisguise.m_60734_() != this) {
                        elevator.setDisguiseState(newDisguise);
                        // The block state is passed unchanged as both state arguments to m_7260_;
                        // only the entity's disguise differs.
                        elevator.m_6596_();
                        level.m_7260_(pos, state, state, 3);
                        return InteractionResult.SUCCESS;
                    }
                }
            }

            // On the client, the two flags are captured in locals so the screen receives which
            // condition held. A held block item with m_6047_() false matches neither branch on
            // that side.
            if (level.f_46443_ && (player.m_6047_() || itemInHand.m_41619_())) {
                boolean isCrouching = player.m_6047_();
                boolean isEmpty = itemInHand.m_41619_();
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.openElevatorScreen(elevator, isCrouching, isEmpty));
                return InteractionResult.SUCCESS;
            }
        }
        // This is reached for non-elevator entities, for non-block or self-block items on the
        // server, and for client uses that matched neither condition.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ElevatorBlockEntity(pos, state);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (!level.f_46443_) {
            // Rising-edge detection: if power reads true on two successive updates, callElevator
            // runs only on the first, because the previous value is stored after the check.
            boolean isPowered = level.m_276867_(pos);
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ElevatorBlockEntity elevator) {
                if (isPowered && !elevator.isPoweredLastTick()) {
                    elevator.callElevator();
                }
                // The value is stored on every update, including unpowered ones, so the next
                // powered update counts as a new edge.
                elevator.setPoweredLastTick(isPowered);
            }
        }
    }

    @Override
    public boolean m_7899_(BlockState pState) {
        return true;
    }

    @Override
    public int m_6378_(BlockState pBlockState, BlockGetter pBlockAccess, BlockPos pPos, Direction pSide) {
        if (pBlockAccess.m_7702_(pPos) instanceof ElevatorBlockEntity be) {
            // The signal is full strength 15 while the entity's pulse counter is positive, and 0
            // when the counter is zero or below or the entity is missing.
            return be.getRedstonePulseTicks() > 0 ? 15 : 0;
        }
        return 0;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no side check, so the ticker is created on both sides wherever the type matches
        // ELEVATOR_BE.
        return m_152132_(type, ModBlockEntities.ELEVATOR_BE.get(),
                (tickLevel, tickPos, tickState, elevatorEntity) -> ElevatorBlockEntity.tick(tickLevel, tickPos, tickState, elevatorEntity));
    }
}
