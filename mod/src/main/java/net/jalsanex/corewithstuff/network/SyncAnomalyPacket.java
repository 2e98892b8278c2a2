/*
 * Moves three doubles from server to client, 24 bytes in x, y, z order, and on the client hands
 * them to ClientPacketHandlers.handleAnomalySync from the main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

/**
 * Sends the anomaly (black hole) position of the space dimension to a joining client.
 */
public class SyncAnomalyPacket {
    private final double x;
    private final double y;
    private final double z;

    public SyncAnomalyPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SyncAnomalyPacket(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Copied into locals so the queued lambda captures plain values, not the packet object.
        double px = this.x;
        double py = this.y;
        double pz = this.z;
        // The dist check and nested supplier keep ClientPacketHandlers from being loaded anywhere
        // but on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketHandlers.handleAnomalySync(px, py, pz)
        ));
        context.setPacketHandled(true);
        return true;
    }
}
