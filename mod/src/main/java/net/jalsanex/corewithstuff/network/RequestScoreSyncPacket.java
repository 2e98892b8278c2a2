/*
 * An empty client request that makes the server resend the sender's cached scores and the sender's
 * unlocked node list; its constructors and encode read and write no bytes.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestScoreSyncPacket {
    public RequestScoreSyncPacket() {}
    public RequestScoreSyncPacket(FriendlyByteBuf buf) {}
    public void encode(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                SyncCachedScoresPacket.syncScoresFor(player);

                // Oyuncunun hafızasındaki node ağacını anında aktar
                net.minecraft.nbt.ListTag unlocked = player.getPersistentData().m_128437_("CWS_UnlockedNodes", 8);
                java.util.List<String> nodesList = new java.util.ArrayList<>();
                for(int i = 0; i < unlocked.size(); i++) {
                    nodesList.add(unlocked.m_128778_(i));
                }
                // Only the requesting player receives the node list.
                PacketHandler.INSTANCE.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), new SyncUnlockedNodesPacket(nodesList));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
