/*
 * Sends one int, four bytes, and on the client passes it unchanged to
 * ClientPacketHandlers.handleFlightStyleSync; what each number means is decided by that handler,
 * not here.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

/**
 * Tells a client which flight style its player now uses.
 */
public class SyncFlightStylePacket {
    private final int style;

    public SyncFlightStylePacket(int style) {
        this.style = style;
    }

    public SyncFlightStylePacket(FriendlyByteBuf buf) {
        this.style = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(style);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        int flightStyle = this.style;
        // Runs only on the physical client, and only after enqueueWork has moved it to the main
        // thread; on a server the nested supplier is never invoked.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketHandlers.handleFlightStyleSync(flightStyle)
        ));
        context.setPacketHandled(true);
        return true;
    }
}
