/*
 * Drops Palladium movement-key messages from players that MovementRestriction reports as
 * restricted, before the handler runs.
 */
package net.jalsanex.corewithstuff.mixin;

import net.threetag.palladium.network.NotifyMovementKeyListenerMessage;
import net.threetag.palladiumcore.network.MessageContext;
import net.jalsanex.corewithstuff.movement.MovementRestriction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NotifyMovementKeyListenerMessage.class, remap = false)
public abstract class MixinPalladiumMovementKeyListenerMessage {
    @Shadow @Final
    private boolean active;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void corewithstuff$blockRestrictedMovementKeys(MessageContext context, CallbackInfo ci) {
        // Only messages with active set are blocked, so a message with active false still reaches
        // the handler. A blocked press first calls suppressMovementInput, then cancels the
        // handler.
        if (this.active && MovementRestriction.isRestricted(context.getPlayer())) {
            MovementRestriction.suppressMovementInput(context.getPlayer());
            ci.cancel();
        }
    }
}
