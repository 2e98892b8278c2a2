/*
 * Multiplies a player's flying speed by its FLIGHT scale from ScaleManager, taken at the return of
 * getFlyingSpeed so the vanilla value is the base.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.entity.player.Player;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class MixinPlayerFlight {

    /**
     * Applies global ScaleType.FLIGHT to player flying speed.
     */
    @Inject(method = "getFlyingSpeed", at = @At("RETURN"), cancellable = true)
    private void corewithstuff_scaleFlyingSpeed(CallbackInfoReturnable<Float> cir) {
        Player self = (Player)(Object)this;
        float scale = ScaleManager.computeScale(self, ScaleType.FLIGHT);
        
        // Skipping scale 1 leaves the return value untouched; at scale 3 a speed of 0.02 becomes
        // 0.06.
        if (scale != 1.0f) {
            cir.setReturnValue(cir.getReturnValue() * scale);
        }
    }
}
