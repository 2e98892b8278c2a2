/*
 * A thin, translucent barrier block whose state holds a plane axis and three pass-through flags:
 * one for players, one for Enemy entities and one for everything else. m_5940_ turns the axis into
 * a slab two units thick. m_5939_ reuses that slab as the collision shape, except when the
 * colliding entity's kind is allowed, in which case it returns an empty shape. Each placed block
 * also creates an AirlockFieldBlockEntity.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.jalsanex.corewithstuff.block.entity.AirlockFieldBlockEntity;

import org.jetbrains.annotations.Nullable;

public class AirlockFieldBlock extends HalfTransparentBlock implements EntityBlock {
    // Axis along which the thin field plane lies
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61365_;
    /**
     * The pass-through flags are block state properties, so they must be listed in m_7926_ next to
     * AXIS before the constructor can set them in the default state.
     */
    public static final BooleanProperty ALLOW_PLAYERS = BooleanProperty.m_61465_("allow_players");
    public static final BooleanProperty ALLOW_PASSIVE = BooleanProperty.m_61465_("allow_passive");
    public static final BooleanProperty ALLOW_HOSTILE = BooleanProperty.m_61465_("allow_hostile");

    /**
     * Each slab spans the full block on two axes and 7 to 9 on the third, a plane two units thick
     * centred in the 16-unit block. X_AXIS_AABB is thin along Z, so its plane runs along X.
     */
    protected static final VoxelShape X_AXIS_AABB = Block.m_49796_(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    protected static final VoxelShape Z_AXIS_AABB = Block.m_49796_(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    protected static final VoxelShape Y_AXIS_AABB = Block.m_49796_(0.0D, 7.0D, 0.0D, 16.0D, 9.0D, 16.0D);


    public AirlockFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default axis is X; only players may pass
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(AXIS, Direction.Axis.X)
                .m_61124_(ALLOW_PLAYERS, true)
                .m_61124_(ALLOW_PASSIVE, false)
                .m_61124_(ALLOW_HOSTILE, false));
    }
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AirlockFieldBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{AXIS, ALLOW_PLAYERS, ALLOW_PASSIVE, ALLOW_HOSTILE});
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is picked from AXIS alone, and the default branch covers X.
        return switch (state.m_61143_(AXIS)) {
            case Z -> Z_AXIS_AABB;
            case Y -> Y_AXIS_AABB;
            default -> X_AXIS_AABB;
        };
    }

    // --- Collision Filter  ---
    // Allowed entity types get no collision and pass through. Disallowed
    // entities and non-entity collision queries collide with the thin field plane.
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only entity-backed contexts with a non-null entity can pass through. Every other query
        // falls straight through to the solid slab.
        if (context instanceof EntityCollisionContext ctx && ctx.m_193113_() != null) {
            Entity entity = ctx.m_193113_();
            // Return no collision for allowed entity types
            if (state.m_61143_(ALLOW_PLAYERS) && entity instanceof Player) return Shapes.m_83040_();
            if (state.m_61143_(ALLOW_HOSTILE) && entity instanceof Enemy) return Shapes.m_83040_();
            // Passive means neither Player nor Enemy. With only ALLOW_PASSIVE true, an item entity
            // or a cow passes through, while a player or a hostile mob collides with the slab.
            if (state.m_61143_(ALLOW_PASSIVE) && !(entity instanceof Player) && !(entity instanceof Enemy)) return Shapes.m_83040_();
        }
        // Otherwise collide with the field plane
        return m_5940_(state, level, pos, context);
    }
}
