/*
 * Carries no data; the arrival itself is the request, which the server turns into a
 * CosmicBoundaryHandler.requestLeaveSolarSystem call for the sender on the main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.common.cosmic.CosmicBoundaryHandler;

/**
 * Empty client-to-server request from the cosmic exit button: the sender leaves the solar system.
 */
public class RequestLeaveSolarSystemPacket {

    public RequestLeaveSolarSystemPacket() {
    }

    public RequestLeaveSolarSystemPacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Null when the packet did not come from a player, in which case the request is
            // dropped without any reply.
            if (player != null) {
                CosmicBoundaryHandler.requestLeaveSolarSystem(player);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
