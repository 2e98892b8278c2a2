/*
 * A signal with no payload: the constructors and toBytes read and write nothing, and handle only
 * queues a client-side call to ClientPacketHandlers.handleOpenFastTravelGui.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

/**
 * Empty server-to-client message sent by /cws-fasttravel: the client opens the fast travel screen.
 */
public class OpenFastTravelGuiPacket {

    public OpenFastTravelGuiPacket() {
    }

    /**
     * Takes the buffer only to fit the same decoder shape the other packets use; it reads zero
     * bytes, matching the empty toBytes.
     */
    public OpenFastTravelGuiPacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketHandlers.handleOpenFastTravelGui()
        ));
        context.setPacketHandled(true);
        return true;
    }
}
