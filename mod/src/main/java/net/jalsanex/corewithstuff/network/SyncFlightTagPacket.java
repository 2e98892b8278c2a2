/*
 * Sends a single boolean to the client, where ClientPacketHandlers.handleFlightTagSync receives it
 * on the main thread. handle always marks the packet handled and returns true.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class SyncFlightTagPacket {
    private final boolean hasTag;

    public SyncFlightTagPacket(boolean hasTag) { this.hasTag = hasTag; }
    public SyncFlightTagPacket(FriendlyByteBuf buf) { this.hasTag = buf.readBoolean(); }

    public void toBytes(FriendlyByteBuf buf) { buf.writeBoolean(hasTag); }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The value is copied to a local so that the queued lambda captures the plain boolean.
        boolean tag = this.hasTag;
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> 
            () -> ClientPacketHandlers.handleFlightTagSync(tag)
        ));
        context.setPacketHandled(true);
        return true;
    }
}
