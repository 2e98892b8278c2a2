package net.jalsanex.corewithstuff.mixin;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;
import net.jalsanex.corewithstuff.time.IEntityTimeTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Level.class)
public class MixinLevel {

    /**
     * Handles entity time freezing, slowing, and accelerating.
     */
    @Inject(method = "guardEntityTick", at = @At("HEAD"), cancellable = true)
    private void corewithstuff$handleEntityTime(Consumer<Entity> consumer, Entity entity, CallbackInfo ci) {
        if (GlobalTimeManager.isEntityFrozen(entity)) {
            ci.cancel();
            return;
        }

        // Rates of exactly 1 and rates at or below 0 fall through to vanilla ticking, and so do
        // entities that do not implement IEntityTimeTracker.
        float localRate = GlobalTimeManager.getEntityLocalRate(entity);
        if (localRate == 1.0f || localRate <= 0.0f || !(entity instanceof IEntityTimeTracker tracker)) return;

        float current = tracker.cws$getTickAccumulator() + localRate;

        // A slow rate adds to the accumulator and lets a tick run only once it reaches 1. At 0.25
        // that is one tick in every four.
        if (localRate < 1.0f) {
            if (current >= 1.0f) tracker.cws$setTickAccumulator(current - 1.0f);
            else {
                tracker.cws$setTickAccumulator(current);
                ci.cancel();
            }
        } else {
            // The vanilla tick still runs after this loop, so one tick is taken from the bank for
            // it and extra ticks run while 1 or more is left. At a rate of 2.5 with an empty
            // accumulator, one extra tick runs and 0.5 is kept.
            current -= 1.0f;
            while (current >= 1.0f) {
                consumer.accept(entity);
                current -= 1.0f;
            }
            tracker.cws$setTickAccumulator(current);
        }
    }

    @Inject(method = "tickBlockEntities", at = @At("HEAD"), cancellable = true)
    private void corewithstuff$freezeBlockEntities(CallbackInfo ci) {
        // While frozen, no block entity ticks at all in this level.
        if (GlobalTimeManager.isFrozen) ci.cancel();
    }
}
