/*
 * Copies a living owner's PROJECTILES scale onto a projectile as its BASE scale each time setOwner
 * finishes. The owner's scale is read once per setOwner call.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
public abstract class MixinProjectile {

    /**
     * Whenever a projectile's owner is set, it checks its owner's PROJECTILES setting 
     * and applies that global scale directly to the projectile's BASE type.
     */
    @Inject(method = "setOwner", at = @At("TAIL"))
    private void corewithstuff_passScaleFromOwner(Entity owner, CallbackInfo ci) {
        // A null or non-living owner fails this check, so the projectile's scale is left as it
        // was.
        if (owner instanceof LivingEntity) {
            LivingEntity livingOwner = (LivingEntity) owner;
            Projectile self = (Projectile)(Object)this;
            
            float projectileScale = ScaleManager.computeScale(livingOwner, ScaleType.PROJECTILES);
            // At scale 1 nothing is written, so a BASE scale set earlier stays; otherwise m_6210_
            // runs only after the new scale is stored.
            if (projectileScale != 1.0f) {
                ScaleManager.setScale(self, ScaleType.BASE, projectileScale, 0);
                self.m_6210_();
            }
        }
    }
}
