/*
 * Carries a map from string keys to string values to ClientPacketHandlers.handleTrailsSync on the
 * client's main thread. toBytes writes a count followed by each key and value, and the buffer
 * constructor rebuilds the map in that order.
 */
package net.jalsanex.corewithstuff.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class SyncTrailsPacket {
    private final Map<String, String> trailData;

    public SyncTrailsPacket(Map<String, String> trailData) { this.trailData = trailData; }

    public SyncTrailsPacket(FriendlyByteBuf buf) {
        this.trailData = new HashMap<>();
        int size = buf.m_130242_();
        for (int i = 0; i < size; i++) {
            // Values are read with a different method from keys and take a 1024 * 256 argument,
            // the same one toBytes passes when writing them. The two arguments must stay equal on
            // both sides.
            trailData.put(buf.m_130277_(), buf.m_130136_(1024 * 256));
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(trailData.size());
        for (Map.Entry<String, String> entry : trailData.entrySet()) {
            buf.m_130070_(entry.getKey()); buf.m_130072_(entry.getValue(), 1024 * 256);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The map is held in a local so that the queued lambda captures the decoded data.
        Map<String, String> data = this.trailData;
        
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> 
            () -> ClientPacketHandlers.handleTrailsSync(data)
        ));
        context.setPacketHandled(true);
        return true;
    }
}
