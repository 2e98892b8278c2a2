package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.entity.Entity;
import net.jalsanex.corewithstuff.time.IEntityTimeTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every entity the fractional tick accumulator that MixinLevel reads for slowed or sped-up
 * time.
 */
@Mixin(Entity.class)
public abstract class MixinEntityTimeTracker implements IEntityTimeTracker {
    /**
     * This starts at 0 for every new entity. MixinLevel leaves it below 1 after each tick it
     * handles.
     */
    @Unique
    private float cws$tickAccumulator;

    @Override
    public float cws$getTickAccumulator() {
        return cws$tickAccumulator;
    }

    @Override
    public void cws$setTickAccumulator(float accumulator) {
        cws$tickAccumulator = accumulator;
    }
}
