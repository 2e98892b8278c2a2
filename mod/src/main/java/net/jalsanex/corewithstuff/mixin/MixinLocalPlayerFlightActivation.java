/*
 * Runs three hooks around LocalPlayer.aiStep for players FlightController says have flight power.
 * At the head, the f_35936_ flag of m_150110_() is cached and set to true if it was false. After
 * the second onUpdateAbilities call, the f_35935_ value is handed to the controller's
 * handleVanillaFlightToggle. At return, the cached f_35936_ is put back and f_35935_ is cleared.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.client.player.LocalPlayer;
import net.jalsanex.corewithstuff.flight.FlightController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LocalPlayer.class, priority = 900)
public abstract class MixinLocalPlayerFlightActivation {
    @Unique private boolean corewithstuff$cachedMayFly;
    /**
     * Set only when this tick forced f_35936_ on, so the restore never overwrites a value the
     * player already had.
     */
    @Unique private boolean corewithstuff$temporarilyGrantedMayFly;

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void corewithstuff$temporarilyAllowFlightToggle(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        corewithstuff$cachedMayFly = player.m_150110_().f_35936_;
        corewithstuff$temporarilyGrantedMayFly = FlightController.hasFlightPower(player) && !player.m_150110_().f_35936_;
        if (corewithstuff$temporarilyGrantedMayFly) player.m_150110_().f_35936_ = true;
    }

    @Inject(method = "aiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;onUpdateAbilities()V", ordinal = 1, shift = At.Shift.AFTER))
    private void corewithstuff$consumeVanillaFlightToggle(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (!FlightController.hasFlightPower(player)) return;
        FlightController.get(player).handleVanillaFlightToggle(player.m_150110_().f_35935_);
    }

    @Inject(method = "aiStep", at = @At("RETURN"))
    private void corewithstuff$restoreMayFly(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (corewithstuff$temporarilyGrantedMayFly) player.m_150110_().f_35936_ = corewithstuff$cachedMayFly;
        corewithstuff$temporarilyGrantedMayFly = false;
        // Clearing f_35935_ here for powered players keeps it from carrying over into the next
        // tick's aiStep.
        if (FlightController.hasFlightPower(player)) player.m_150110_().f_35935_ = false;
    }
}
