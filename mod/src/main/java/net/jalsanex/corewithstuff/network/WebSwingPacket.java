package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client report of web swinging state and an optional grace-period request.
 */
public class WebSwingPacket {
    public final boolean isSwinging;
    public final boolean requestGracePeriod;

    public WebSwingPacket(boolean isSwinging, boolean requestGracePeriod) {
        this.isSwinging = isSwinging;
        this.requestGracePeriod = requestGracePeriod;
    }

    public WebSwingPacket(FriendlyByteBuf buf) {
        this.isSwinging = buf.readBoolean();
        this.requestGracePeriod = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(this.isSwinging);
        buf.writeBoolean(this.requestGracePeriod);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                if (this.isSwinging) {
                    // While swinging, this value is reset to 0 on every packet.
                    player.f_19789_ = 0f;
                }

                if (this.requestGracePeriod) {
                    player.f_19789_ = 0f;

                    // Short hidden effect as a grace period after swinging
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, false, false));
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
