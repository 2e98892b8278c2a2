/*
 * Carries a single boolean from client to server. The buffer constructor reads exactly the one
 * byte that toBytes writes. handle defers the write to the server's main thread with enqueueWork
 * and marks the packet handled straight away.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the map app: stores whether the player shares their location, in the persistent
 * "cws_share_location" flag that ServerGPSTracker reads.
 */
public class C2SToggleLocationPacket {
    private final boolean share;

    public C2SToggleLocationPacket(boolean share) {
        this.share = share;
    }

    public C2SToggleLocationPacket(FriendlyByteBuf buf) {
        this.share = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(share);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender is null when no player sent the packet, and then nothing is stored.
            if (player != null) {
                player.getPersistentData().m_128379_("cws_share_location", share);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
