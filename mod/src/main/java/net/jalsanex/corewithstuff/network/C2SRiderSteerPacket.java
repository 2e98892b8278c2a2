/*
 * Lets a player riding another player steer that mount. The client sends forward, strafe, jump and
 * yaw, and the server turns them into a new velocity for the ridden player. Steering applies only
 * when the vehicle is a Player whose persistent data has cws_rider_control set.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class C2SRiderSteerPacket {
    private final float forward;
    private final float strafe;
    private final boolean jumping;
    private final float yaw;

    public C2SRiderSteerPacket(float forward, float strafe, boolean jumping, float yaw) {
        this.forward = forward;
        this.strafe = strafe;
        this.jumping = jumping;
        this.yaw = yaw;
    }

    public C2SRiderSteerPacket(FriendlyByteBuf buf) {
        this.forward = buf.readFloat();
        this.strafe = buf.readFloat();
        this.jumping = buf.readBoolean();
        this.yaw = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(forward);
        buf.writeFloat(strafe);
        buf.writeBoolean(jumping);
        buf.writeFloat(yaw);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer rider = ctx.get().getSender();
            if (rider == null) return;

            Entity vehicle = rider.m_20202_();
            if (vehicle instanceof Player vehiclePlayer && vehiclePlayer.getPersistentData().m_128471_("cws_rider_control")) {
                float speed = 0.25f;
                // Inputs are clamped to [-1, 1] and then multiplied by speed, so forward 3.0
                // becomes 1.0 and gives a scale of 0.25, while -0.5 gives -0.125.
                float clampedForward = Math.max(-1.0f, Math.min(1.0f, forward));
                float clampedStrafe = Math.max(-1.0f, Math.min(1.0f, strafe));

                Vec3 forwardVec = Vec3.m_82498_(0, this.yaw).m_82541_().m_82490_(clampedForward * speed);
                // The strafe direction comes from yaw - 90, a quarter turn from the forward
                // direction built from yaw.
                Vec3 strafeVec = Vec3.m_82498_(0, this.yaw - 90).m_82541_().m_82490_(clampedStrafe * speed);
                Vec3 movement = forwardVec.m_82549_(strafeVec);

                // Vertical speed is kept from the mount's current motion, and a jump replaces it
                // with 0.5 only while m_20096_ is true. The y of movement is not used; only its x
                // and z are applied.
                double motionY = vehiclePlayer.m_20184_().f_82480_;

                if (this.jumping && vehiclePlayer.m_20096_()) {
                    motionY = 0.5;
                }

                vehiclePlayer.m_20334_(movement.f_82479_, motionY, movement.f_82481_);
                vehiclePlayer.f_19864_ = true;
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
