// Stand-in for Minecraft's FallingBlockEntity: only the members corewithstuff calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block that left its place and moves as an entity. */
public class FallingBlockEntity extends Entity {
    private static final EntityType<FallingBlockEntity> TYPE = new EntityType<>(null, MobCategory.MISC, 0.98F, 0.98F, "minecraft:falling_block");
    private final BlockState blockState;
    /** Ticks it has been falling. */
    public int f_31942_;
    /** Whether it drops as an item when it cannot land. */
    public boolean f_31943_ = true;

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        super(TYPE, level);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    /** Takes the block out of the level at pos and adds it as a falling entity. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        // The state keeps any waterlogging here; Minecraft clears it before the block falls.
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        level.m_7471_(pos, false);
        level.m_7967_(entity);
        return entity;
    }
}
