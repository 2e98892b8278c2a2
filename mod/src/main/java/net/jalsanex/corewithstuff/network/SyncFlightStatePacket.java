/*
 * Tells the client whether a given player is flying and whether that player is fast flying, so
 * that the player's ClientAnimManager flight data matches. The UUID and the two booleans are
 * written and read in the same order, and handle applies them on the client's main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientAnimManager;

public class SyncFlightStatePacket {
    public final UUID uuid;
    public final boolean isFlying;
    public final boolean isFastFlying;

    public SyncFlightStatePacket(UUID uuid, boolean isFlying, boolean isFastFlying) {
        this.uuid = uuid; this.isFlying = isFlying; this.isFastFlying = isFastFlying;
    }

    public SyncFlightStatePacket(FriendlyByteBuf buf) {
        this.uuid = buf.m_130259_(); this.isFlying = buf.readBoolean(); this.isFastFlying = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(this.uuid); buf.writeBoolean(this.isFlying); buf.writeBoolean(this.isFastFlying);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // When f_91073_ is null, the update is dropped without being stored anywhere.
            if (Minecraft.m_91087_().f_91073_ != null) {
                Player p = Minecraft.m_91087_().f_91073_.m_46003_(uuid);
                // A UUID that resolves to no player here is ignored, and no flight data is created
                // for it.
                if (p != null) {
                    ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(p);
                    // Both flags are overwritten together, so each packet sets the full flight
                    // state rather than toggling part of it.
                    fData.isFlying = this.isFlying;
                    fData.isFastFlying = this.isFastFlying;
                }
            }
        }));
        ctx.setPacketHandled(true);
        return true;
    }
}
