/*
 * Multiplies a living entity's jump power by its JUMP_HEIGHT scale from ScaleManager, applied to
 * the value vanilla getJumpPower has already computed.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityJump {

    @Inject(method = "getJumpPower", at = @At("RETURN"), cancellable = true)
    private void corewithstuff_scaleJumpPower(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity)(Object)this;
        float scale = ScaleManager.computeScale(self, ScaleType.JUMP_HEIGHT);
        
        // A scale of exactly 1 keeps the original value; otherwise a return of 0.42 with scale 2
        // becomes 0.84.
        if (scale != 1.0f) {
            float original = cir.getReturnValue();
            cir.setReturnValue(original * scale);
        }
    }
}
