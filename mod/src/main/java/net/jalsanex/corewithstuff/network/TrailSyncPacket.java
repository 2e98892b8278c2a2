/*
 * Tells the client which trail a player has active. The wire layout is the player's UUID followed
 * by a trail string capped at 256. The handler looks the player up in the client world and stores
 * trailId under the "cws_active_trail" key of that player's persistent data.
 */
package net.jalsanex.corewithstuff.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class TrailSyncPacket {

    public final UUID playerId;
    public final String trailId;

    public TrailSyncPacket(UUID playerId, String trailId) {
        this.playerId = playerId;
        this.trailId = trailId;
    }

    public TrailSyncPacket(FriendlyByteBuf buf) {
        this.playerId = buf.m_130259_(); // readUUID()
        // toBytes writes with the same 256 cap, so a longer trailId fails when it is encoded and
        // never reaches this read.
        this.trailId = buf.m_130136_(256); // readUtf(256)
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(playerId); // writeUUID()
        buf.m_130072_(trailId, 256); // writeUtf(trailId, 256)
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Without a loaded client world there is no player to look up. An unknown UUID is also
            // skipped, so the trail is not recorded for that player.
            if (Minecraft.m_91087_().f_91073_ == null) return;
            Player player = Minecraft.m_91087_().f_91073_.m_46003_(this.playerId); // getPlayerByUUID()

            if (player != null) {
                player.getPersistentData().m_128359_("cws_active_trail", this.trailId);
            }
        });
        return true;
    }
}
