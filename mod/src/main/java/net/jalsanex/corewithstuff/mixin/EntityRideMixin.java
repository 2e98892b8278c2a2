/*
 * Repositions the passenger of a player vehicle when the player's persistent data has the
 * cws_is_rideable flag set and a non-zero offset. Injected at the head of positionRider, it
 * rotates the stored horizontal offset by the player's rotation, adds a vertical offset, moves the
 * passenger through the supplied move function and cancels the original body.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityRideMixin {

    @Inject(
            method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cws$customRiderPosition(Entity passenger, Entity.MoveFunction callback, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not itself a Player
        // subtype, so only player vehicles take this path.
        if ((Object)this instanceof Player vehiclePlayer) {

            CompoundTag data = vehiclePlayer.getPersistentData();

            if (data.m_128471_("cws_is_rideable")) {

                double offsetX = data.m_128459_("cws_ride_offset_x");
                double offsetY = data.m_128459_("cws_ride_offset_y");
                double offsetZ = data.m_128459_("cws_ride_offset_z");

                // With all three offsets zero it returns without cancelling, so the vanilla
                // positioning runs unchanged.
                if (offsetX == 0.0D && offsetY == 0.0D && offsetZ == 0.0D) {
                    return;
                }

                double yaw = Math.toRadians(-vehiclePlayer.m_146908_());
                double cos = Math.cos(yaw);
                double sin = Math.sin(yaw);

                // A 2D rotation of the X/Z offset: for example, m_146908_ of -90 gives cos 0 and
                // sin 1, turning offset (1, 0) into (0, 1).
                double rotatedX = (offsetX * cos) - (offsetZ * sin);
                double rotatedZ = (offsetX * sin) + (offsetZ * cos);

                double newY = vehiclePlayer.m_20186_() + vehiclePlayer.m_6048_() + passenger.m_6049_() + offsetY;

                callback.m_20372_(passenger, vehiclePlayer.m_20185_() + rotatedX, newY, vehiclePlayer.m_20189_() + rotatedZ);

                // Cancelling skips the original body, which would otherwise place the passenger a
                // second time.
                ci.cancel();
            }
        }
    }
}
