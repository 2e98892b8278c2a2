/*
 * Sends a success flag and message from the server to the client GUI designer, where
 * CwsGuiDesignerClient.result receives them in a queued task that runs only on the client.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.CwsGuiDesignerClient;

public final class S2CGuiDesignerResultPacket {
    private final boolean success;
    private final String message;

    public S2CGuiDesignerResultPacket(boolean success, String message) {
        this.success = success;
        // A null message becomes an empty string so it can be written; the 8192 limit is used for
        // both reading and writing and the two must stay equal.
        this.message = message == null ? "" : message;
    }

    public S2CGuiDesignerResultPacket(FriendlyByteBuf buffer) {
        success = buffer.readBoolean();
        message = buffer.m_130136_(8192);
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(success);
        buffer.m_130072_(message, 8192);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CwsGuiDesignerClient.result(success, message)));
        context.setPacketHandled(true);
    }
}
