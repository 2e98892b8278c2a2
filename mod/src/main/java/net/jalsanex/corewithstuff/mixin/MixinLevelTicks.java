/*
 * Stops the scheduled-tick pass of a LevelTicks instance while GlobalTimeManager.isFrozen is set,
 * by cancelling its tick method before any of its body runs.
 */
package net.jalsanex.corewithstuff.mixin;

import java.util.function.BiConsumer;

import net.minecraft.world.ticks.LevelTicks;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelTicks.class)
public class MixinLevelTicks {

    /**
     * Freezes Block and Fluid ticks when time is frozen.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void corewithstuff$freezeFluidAndRedstoneTicks(long gameTime, int maxCount, BiConsumer<?, ?> tickConsumer, CallbackInfo ci) {
        // The flag is read on every call, so clearing it lets the next pass run normally.
        if (GlobalTimeManager.isFrozen) {
            ci.cancel();
        }
    }
}
