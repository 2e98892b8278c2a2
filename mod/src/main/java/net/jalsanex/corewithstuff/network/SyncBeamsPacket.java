/*
 * Sends a map of string keys to text values from server to client and passes a copy to
 * ClientPacketHandlers.handleBeamsSync on the client main thread. The wire layout is a count
 * followed by key/value string pairs, with keys capped at 32767 and values at 1048576 characters.
 * LinkedHashMap keeps the entries in the same order on both ends.
 */
package net.jalsanex.corewithstuff.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class SyncBeamsPacket {
    // kunye -> duz metin; ekleme sirasi korunur.
    private final Map<String, String> beamData;

    public SyncBeamsPacket(Map<String, String> beamData) {
        // Copied so that later changes to the caller's map do not change what is sent.
        this.beamData = new LinkedHashMap<>(beamData);
    }

    public SyncBeamsPacket(FriendlyByteBuf buf) {
        this.beamData = new LinkedHashMap<>();
        int size = buf.m_130242_();
        for (int i = 0; i < size; i++) {
            this.beamData.put(buf.m_130136_(32767), buf.m_130136_(1048576));
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(this.beamData.size());
        for (Map.Entry<String, String> e : this.beamData.entrySet()) {
            buf.m_130072_(e.getKey(), 32767);
            buf.m_130072_(e.getValue(), 1048576);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The client handler gets its own copy and never shares the packet's map.
        final Map<String, String> data = new LinkedHashMap<>(this.beamData);
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketHandlers.handleBeamsSync(data)
            )
        );
        context.setPacketHandled(true);
        return true;
    }
}
