/*
 * Client-to-server steering input for a mob the sender is possessing. The packet carries forward
 * and strafe input, a jump flag and the view rotation. The server applies it only when
 * PossessionManager lists the sender as possessing a mob and that mob is marked locked. The
 * handler copies the rotation onto the mob and builds a horizontal velocity from the clamped
 * inputs. It keeps the mob's current vertical velocity unless a jump is allowed.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.possession.PossessionManager;

public class C2SPossessionControlPacket {
    public final float forward;
    public final float strafe;
    public final float yaw;
    public final float pitch;
    public final boolean jumping;

    /**
     * The constructor takes jumping before yaw and pitch, and encode and decode use the same
     * order: forward, strafe, jumping, yaw, pitch.
     */
    public C2SPossessionControlPacket(float forward, float strafe, boolean jumping, float yaw, float pitch) {
        this.forward = forward;
        this.strafe = strafe;
        this.jumping = jumping;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static void encode(C2SPossessionControlPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.forward);
        buf.writeFloat(msg.strafe);
        buf.writeBoolean(msg.jumping);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static C2SPossessionControlPacket decode(FriendlyByteBuf buf) {
        return new C2SPossessionControlPacket(buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(C2SPossessionControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            // Non-finite rotation drops the whole packet before any entity is touched; finite yaw
            // and pitch are not range-limited.
            if (!Float.isFinite(msg.yaw) || !Float.isFinite(msg.pitch)) return;
            if (player != null && PossessionManager.POSSESSING.containsKey(player.m_20148_())) {
                LivingEntity mob = PossessionManager.POSSESSING.get(player.m_20148_());
                if (mob != null && PossessionManager.IS_LOCKED.getOrDefault(mob.m_20148_(), false)) {
                    mob.m_146922_(msg.yaw); mob.m_146926_(msg.pitch); 
                    mob.m_5616_(msg.yaw); mob.f_20883_ = msg.yaw;

                    // The speed is 1.5 times the mob's f_22279_ attribute when it has that
                    // attribute, otherwise 0.25. For example, an attribute value of 0.3 gives
                    // 0.45.
                    float moveSpeed = mob.m_21204_().m_22171_(Attributes.f_22279_) ? (float) mob.m_21133_(Attributes.f_22279_) * 1.5F : 0.25F;
                    Vec3 forwardVec = Vec3.m_82498_(0, msg.yaw); 
                    // The second vector is built from yaw minus 90 degrees, and the strafe input
                    // scales it.
                    Vec3 rightVec = Vec3.m_82498_(0, msg.yaw - 90);
                    
                    float forward = clampInput(msg.forward);
                    float strafe = clampInput(msg.strafe);
                    // With forward 1 and strafe 0, mx is just forwardVec's x times the speed. With
                    // both at 1, the two axes add, so diagonal movement is faster than straight
                    // movement.
                    double mx = (forwardVec.f_82479_ * forward + rightVec.f_82479_ * strafe) * moveSpeed;
                    double mz = (forwardVec.f_82481_ * forward + rightVec.f_82481_ * strafe) * moveSpeed;
                    double my = mob.m_20184_().f_82480_;
                    // A jump sets the vertical velocity to 0.42 only while m_20096_ is true;
                    // otherwise the mob's existing vertical velocity is kept.
                    if (msg.jumping && mob.m_20096_()) my = 0.42D; 

                    mob.m_20334_(mx, my, mz);
                }
            }
        });
        c.setPacketHandled(true);
    }

    /**
     * NaN or infinite input becomes 0. Other values are clamped to -1..1, so 3.0 becomes 1.0 and
     * -5.0 becomes -1.0.
     */
    private static float clampInput(float value) {
        return Float.isFinite(value) ? Math.max(-1.0F, Math.min(1.0F, value)) : 0.0F;
    }
}
