/*
 * A face-attached sensor block with twelve hitboxes, one for each attach face and horizontal
 * direction, and a POWERED property that decides whether its two int outputs are 15 or 0. The
 * output methods, the use handler and ticker creation all check the "builtin/player_sensor" flag
 * first. With the flag unset, the block outputs 0, refuses use with a message and gets no ticker.
 * PlayerSensorBlockEntity.tick is attached only where f_46443_ is false and the type matches
 * PLAYER_SENSOR_BE, and createTickerHelper does the type match.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.block.entity.PlayerSensorBlockEntity;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

import org.jetbrains.annotations.Nullable;

public class PlayerSensorBlock extends FaceAttachedHorizontalDirectionalBlock implements EntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    /**
     * Each wall box is 3 deep on y 3 to 6. NORTH_AABB sits at z 13 to 16 while SOUTH_AABB sits at
     * z 0 to 3, and WEST and EAST mirror this on x.
     */
    protected static final VoxelShape NORTH_AABB = Block.m_49796_(1.0D, 3.0D, 13.0D, 15.0D, 6.0D, 16.0D);
    protected static final VoxelShape SOUTH_AABB = Block.m_49796_(1.0D, 3.0D, 0.0D, 15.0D, 6.0D, 3.0D);
    protected static final VoxelShape WEST_AABB = Block.m_49796_(13.0D, 3.0D, 1.0D, 16.0D, 6.0D, 15.0D);
    protected static final VoxelShape EAST_AABB = Block.m_49796_(0.0D, 3.0D, 1.0D, 3.0D, 6.0D, 15.0D);

    /**
     * Floor boxes lie on y 0 to 3 and ceiling boxes on y 13 to 16. FLOOR_NORTH is at z 3 to 6 but
     * CEILING_NORTH is at z 10 to 13, so one direction lands on opposite halves for floor and
     * ceiling.
     */
    protected static final VoxelShape FLOOR_NORTH = Block.m_49796_(1.0D, 0.0D, 3.0D, 15.0D, 3.0D, 6.0D);
    protected static final VoxelShape FLOOR_SOUTH = Block.m_49796_(1.0D, 0.0D, 10.0D, 15.0D, 3.0D, 13.0D);
    protected static final VoxelShape FLOOR_EAST = Block.m_49796_(10.0D, 0.0D, 1.0D, 13.0D, 3.0D, 15.0D);
    protected static final VoxelShape FLOOR_WEST = Block.m_49796_(3.0D, 0.0D, 1.0D, 6.0D, 3.0D, 15.0D);

    protected static final VoxelShape CEILING_NORTH = Block.m_49796_(1.0D, 13.0D, 10.0D, 15.0D, 16.0D, 13.0D);
    protected static final VoxelShape CEILING_SOUTH = Block.m_49796_(1.0D, 13.0D, 3.0D, 15.0D, 16.0D, 6.0D);
    protected static final VoxelShape CEILING_EAST = Block.m_49796_(3.0D, 13.0D, 1.0D, 6.0D, 16.0D, 15.0D);
    protected static final VoxelShape CEILING_WEST = Block.m_49796_(10.0D, 13.0D, 1.0D, 13.0D, 16.0D, 15.0D);


    public PlayerSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is a NORTH-facing WALL mount with POWERED false, and all three
        // properties must be the ones registered in m_7926_.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(f_53179_, AttachFace.WALL)
                .m_61124_(POWERED, false));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction direction = state.m_61143_(f_54117_);
        AttachFace face = state.m_61143_(f_53179_);

        // The box is picked by face first, then by direction, and each inner default catches NORTH
        // and any direction not listed. For example, FLOOR facing EAST gives FLOOR_EAST, spanning
        // x 10 to 13.
        return switch (face) {
            case FLOOR -> switch (direction) {
                case EAST -> FLOOR_EAST;
                case WEST -> FLOOR_WEST;
                case SOUTH -> FLOOR_SOUTH;
                default -> FLOOR_NORTH;
            };
            case CEILING -> switch (direction) {
                case EAST -> CEILING_EAST;
                case WEST -> CEILING_WEST;
                case SOUTH -> CEILING_SOUTH;
                default -> CEILING_NORTH;
            };
            default -> switch (direction) { // WALL
                case EAST -> EAST_AABB;
                case WEST -> WEST_AABB;
                case SOUTH -> SOUTH_AABB;
                default -> NORTH_AABB;
            };
        };
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // f_53179_ and f_54117_ come from the superclass, but they are still listed here with
        // POWERED so the constructor's m_61124_ calls find them.
        builder.m_61104_(f_53179_, f_54117_, POWERED);
    }

    @Override
    public boolean m_7899_(BlockState state) {
        // This depends only on the flag, not on POWERED, so an unpowered sensor still answers true
        // while the flag is set.
        return FeatureFlagManager.hasFlag("builtin/player_sensor");
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!FeatureFlagManager.hasFlag("builtin/player_sensor")) return 0;
        // When POWERED is true, this gives 15 for every direction passed in.
        return state.m_61143_(POWERED) ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!FeatureFlagManager.hasFlag("builtin/player_sensor")) return 0;
        // Only the direction equal to m_53200_(state) gets 15. For a powered sensor, any other
        // direction gives 0 here while m_6378_ still gives 15.
        return state.m_61143_(POWERED) && m_53200_(state) == direction ? 15 : 0;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // This is gated like FabricatorBlock: FAIL on both sides with the message only where
        // m_5776_ is false. With the flag set, the superclass handles the use.
        if (!FeatureFlagManager.hasFlag("builtin/player_sensor")) {
            if (!level.m_5776_()) {
                player.m_213846_(Component.m_237113_("§cThe Player Sensor feature is not enabled on this world!"));
            }
            return InteractionResult.FAIL;
        }
        return super.m_6227_(state, level, pos, player, hand, hit);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PlayerSensorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The flag is read when a ticker is requested, not inside each tick, and null here leaves
        // the entity with no ticker.
        if (!FeatureFlagManager.hasFlag("builtin/player_sensor")) return null;
        // f_46443_ true also yields null, so PlayerSensorBlockEntity.tick runs only on the other
        // side.
        return level.f_46443_ ? null : createTickerHelper(type, ModBlockEntities.PLAYER_SENSOR_BE.get(), (l, p, s, blockEntity) -> PlayerSensorBlockEntity.tick(l, p, s, blockEntity));
    }

    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(BlockEntityType<A> givenType, BlockEntityType<E> expectedType, BlockEntityTicker<? super E> ticker) {
        // The types are compared by reference. On a match, A and E name the same entity type, so
        // the unchecked cast fits what the ticker expects; any mismatch returns null.
        return expectedType == givenType ? (BlockEntityTicker<A>) ticker : null;
    }
}
