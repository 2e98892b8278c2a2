/*
 * Reports the outcome of a fast-travel request from the server, for example from
 * RequestGalaxyTravelPacket.sendResult, to the client, where
 * ClientPacketHandlers.handleFastTravelResult receives the success flag and message.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public final class FastTravelResultPacket {
    private final boolean success;
    private final String message;

    public FastTravelResultPacket(boolean success, String message) {
        this.success = success;
        // A null message becomes an empty string, so toBytes always has text to write. The 192
        // limit is used for both reading and writing, and the two must change together.
        this.message = message == null ? "" : message;
    }

    public FastTravelResultPacket(FriendlyByteBuf buffer) {
        success = buffer.readBoolean();
        message = buffer.m_130136_(192);
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(success);
        buffer.m_130072_(message, 192);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleFastTravelResult(success, message)));
        context.setPacketHandled(true);
    }
}
