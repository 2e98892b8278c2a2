/*
 * Replaces the client Timer's f_92521_ at the start of every advanceTime call with a value derived
 * from GlobalTimeManager.tickRate, so a rate change takes effect on the next call.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.Timer;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Timer.class)
public class MixinTimer {

    @Mutable
    @Final
    @Shadow
    public float f_92521_;

    @Inject(method = "advanceTime", at = @At("HEAD"))
    private void corewithstuff$modifyClientTickRate(long time, CallbackInfoReturnable<Integer> cir) {
        //Sets the client tick length from the global tick rate, falling back to the vanilla 50 ms.
        if (GlobalTimeManager.tickRate > 0) {
            // A rate of 40 gives 25 ms; a rate of 10 gives 100 ms.
            this.f_92521_ = 1000.0F / GlobalTimeManager.tickRate;
        } else {
            this.f_92521_ = 50.0F;
        }
    }
}
