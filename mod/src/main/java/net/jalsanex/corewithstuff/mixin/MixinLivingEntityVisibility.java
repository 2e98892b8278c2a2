/*
 * Scales the visibility fraction a living entity reports to a looking entity by its own VISIBILITY
 * scale, after vanilla getVisibilityPercent has produced it.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityVisibility {

    @Inject(method = "getVisibilityPercent", at = @At("RETURN"), cancellable = true)
    private void corewithstuff_scaleVisibility(Entity lookingEntity, CallbackInfoReturnable<Double> cir) {
        LivingEntity self = (LivingEntity)(Object)this;
        float scale = ScaleManager.computeScale(self, ScaleType.VISIBILITY);
        
        if (scale != 1.0f) {
            // The float scale widens to double; a fraction of 0.8 with scale 0.5 becomes 0.4. The
            // looking entity plays no part in the scale.
            double original = cir.getReturnValue();
            cir.setReturnValue(original * scale);
        }
    }
}
