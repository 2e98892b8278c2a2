/*
 * Animates a sliding door's open fraction once per tick, from 0 (shut) to 1 (open). tick first
 * copies the current value into slideProgressO, then moves slideProgress a fixed step toward 1 or
 * 0, depending on the boolean property read from the block state. This keeps both the previous and
 * the current value available.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.jalsanex.corewithstuff.block.custom.SteelSlidingDoorBlock;

public class SteelSlidingDoorBlockEntity extends BlockEntity {

    public float slideProgress = 0.0f;
    public float slideProgressO = 0.0f;

    /**
     * At 0.1 per tick, a full slide takes ten ticks. Float rounding can leave the sum just past
     * 1.0, which the clamp below catches.
     */
    public static final float SLIDE_SPEED = 0.1f;

    public SteelSlidingDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEEL_SLIDING_DOOR_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SteelSlidingDoorBlockEntity entity) {
        /* Əvvəlki tikdəki açılma dəyərini yadda saxlayırıq. */
        entity.slideProgressO = entity.slideProgress;

        boolean isOpen = state.m_61143_(SteelSlidingDoorBlock.f_52727_);

        /* Qapı açıqdırsa 1-ə, bağlıdırsa 0-a doğru sürüşdürürük. */
        if (isOpen && entity.slideProgress < 1.0f) {
            entity.slideProgress += SLIDE_SPEED;
            // For example, 0.95 + 0.1 gives 1.05, which is clamped to exactly 1.0, so the open
            // branch stops firing.
            if (entity.slideProgress > 1.0f) entity.slideProgress = 1.0f;
        } else if (!isOpen && entity.slideProgress > 0.0f) {
            entity.slideProgress -= SLIDE_SPEED;
            if (entity.slideProgress < 0.0f) entity.slideProgress = 0.0f;
        }
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Grows the one-block box by 1.0 along y, so the render box also covers the block above.
        return new AABB(this.f_58858_).m_82363_(0, 1.0D, 0D);
    }
}
