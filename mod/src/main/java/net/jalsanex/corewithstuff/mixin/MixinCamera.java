/*
 * Scales the third-person camera distance by the THIRD_PERSON scale that ScaleManager computes for
 * the camera's shadowed entity field.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Camera.class)
public abstract class MixinCamera {

    @Shadow private Entity f_90551_;

    /**
     * Rewrites the argument on entry to getMaxZoom, before the method uses it: a desired distance
     * of 4.0 with scale 0.5 becomes 2.0.
     */
    @ModifyVariable(method = "getMaxZoom", at = @At("HEAD"), argsOnly = true)
    private double corewithstuff_scaleCameraZoom(double desiredDistance) {
        if (f_90551_ instanceof LivingEntity living) {

            float scale = ScaleManager.computeScale(living, ScaleType.THIRD_PERSON);

            return desiredDistance * scale;
        }
        // Null or non-living entities fail the instanceof test and keep the distance unchanged.
        return desiredDistance;
    }
}
