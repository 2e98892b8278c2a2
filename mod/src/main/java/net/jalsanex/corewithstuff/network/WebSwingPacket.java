/*
 * Tells the server that a client is web swinging or wants a grace period. These are two
 * independent flags, written and read in the same order. The handle method queues work for a
 * sender whose web_swing attribute is above 0. On either flag it does the fall reset, and on the
 * grace flag it also applies the hidden effect.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.init.ModAttributes;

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
            // Only a player who can web swing (its web_swing attribute above 0) has the fall reset and grace.
            if (player != null && player.m_21133_(ModAttributes.WEB_SWING.get()) > 0) {
                if (this.isSwinging) {
                    player.f_19789_ = 0f;
                }

                // Both flags may be set in one packet. Each branch is checked separately, so the
                // reset runs twice and the effect is still applied.
                if (this.requestGracePeriod) {
                    player.f_19789_ = 0f;

                    // Short hidden effect as a grace period after swinging
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, false, false));
                }
            }
        });
        context.setPacketHandled(true);
        // The packet is marked handled and returns true no matter whether the sender qualified.
        return true;
    }
}
