/*
 * Tells a client which beam a given player has active, storing it by player UUID in that player's
 * persistent data under cws_active_beam.
 */
package net.jalsanex.corewithstuff.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class BeamSyncPacket {
    public final UUID playerId;
    public final String beamId;

    public BeamSyncPacket(UUID playerId, String beamId) {
        this.playerId = playerId;
        this.beamId = beamId;
    }

    public BeamSyncPacket(FriendlyByteBuf buf) {
        this.playerId = buf.m_130259_();
        // Reading and writing use the same limit of 256 for beamId.
        this.beamId = buf.m_130136_(256);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(playerId);
        buf.m_130072_(beamId, 256);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Does nothing while Minecraft.m_91087_().f_91073_ is null, or when no player with
            // playerId is found there.
            if (Minecraft.m_91087_().f_91073_ == null) return;

            Player player = Minecraft.m_91087_().f_91073_.m_46003_(playerId);
            if (player != null) {
                player.getPersistentData().m_128359_("cws_active_beam", beamId);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
