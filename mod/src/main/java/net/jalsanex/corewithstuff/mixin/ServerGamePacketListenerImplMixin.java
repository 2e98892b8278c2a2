/*
 * While a player has mod flight power, the pitch the player has after the movement handler runs is
 * replaced with a pitch recorded before the handler. The HEAD hook stores the packet's m_134142_
 * result, taking the current pitch as its argument, or the current pitch when m_179684_ is false.
 * The RETURN hook writes that value back after handling, so both hooks share the field for the
 * same packet.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.jalsanex.corewithstuff.events.FlightPhysicsEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
    
    @Shadow
    public ServerPlayer f_9743_;

    private float corewithstuff_capturedPitch;

    @Inject(method = "handleMovePlayer", at = @At("HEAD"))
    public void corewithstuff_capturePitch(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        if (packet.m_179684_()) {
            corewithstuff_capturedPitch = packet.m_134142_(this.f_9743_.m_146909_());
        } else {
            corewithstuff_capturedPitch = this.f_9743_.m_146909_();
        }
    }

    @Inject(method = "handleMovePlayer", at = @At("RETURN"))
    public void corewithstuff_restore360Pitch(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        if (FlightPhysicsEvents.hasModFlightPower(this.f_9743_)) {
            // Players without mod flight power keep whatever pitch handleMovePlayer set.
            this.f_9743_.m_146926_(corewithstuff_capturedPitch);
        }
    }
}
