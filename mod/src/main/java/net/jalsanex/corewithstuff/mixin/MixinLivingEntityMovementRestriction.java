/*
 * Lets any number of independent callers freeze a living entity. Each caller registers its own
 * token, and while at least one token is held, the travel input is replaced and getJumpPower
 * returns 0.
 */
package net.jalsanex.corewithstuff.mixin;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.movement.CWSMovementRestrictedEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityMovementRestriction implements CWSMovementRestrictedEntity {
    /**
     * Tokens are compared by identity, so two distinct objects that are equals() still count
     * separately. Adding the same object twice stores it once, so one release clears it.
     */
    @Unique
    private final Set<Object> corewithstuff$movementRestrictionTokens = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public void corewithstuff$setMovementRestricted(Object token, boolean restricted) {
        // Null tokens are ignored for both adding and removing.
        if (token == null) return;
        if (restricted) corewithstuff$movementRestrictionTokens.add(token);
        else corewithstuff$movementRestrictionTokens.remove(token);
    }

    @Override
    public boolean corewithstuff$isMovementRestricted() {
        return !corewithstuff$movementRestrictionTokens.isEmpty();
    }

    @ModifyVariable(method = "travel", at = @At("HEAD"), argsOnly = true)
    private Vec3 corewithstuff$removeTravelInput(Vec3 travelVector) {
        // Vec3.f_82478_ replaces the whole input vector for this travel call.
        return corewithstuff$isMovementRestricted() ? Vec3.f_82478_ : travelVector;
    }

    @Inject(method = "getJumpPower", at = @At("RETURN"), cancellable = true)
    private void corewithstuff$removeJumpInput(CallbackInfoReturnable<Float> cir) {
        if (corewithstuff$isMovementRestricted()) cir.setReturnValue(0.0F);
    }
}
