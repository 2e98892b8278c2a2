/*
 * Carries a map from UUID to a location made of x, z and a dimension name, and hands the decoded
 * map to ClientPacketHandlers.handleGPSSync on the client's main thread. toBytes writes a count
 * and then, for each entry, the UUID, x, z and dimension. The buffer constructor reads them in
 * that same order into a new HashMap.
 */
package net.jalsanex.corewithstuff.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;
import net.jalsanex.corewithstuff.client.MapAppScreen;

public class SyncGPSPacket {
    private final Map<UUID, MapAppScreen.GlobalLocation> locations;

    public SyncGPSPacket(Map<UUID, MapAppScreen.GlobalLocation> locations) { this.locations = locations; }

    public SyncGPSPacket(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        this.locations = new HashMap<>();
        // No y coordinate is carried. Each entry is rebuilt as GlobalLocation(x, z, dim), so the
        // two doubles must be read in the order toBytes writes them, or x and z swap.
        for(int i=0; i<size; i++) {
            UUID uuid = buf.m_130259_();
            double x = buf.readDouble();
            double z = buf.readDouble();
            String dim = buf.m_130277_();
            locations.put(uuid, new MapAppScreen.GlobalLocation(x, z, dim));
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(locations.size());
        for(Map.Entry<UUID, MapAppScreen.GlobalLocation> entry : locations.entrySet()) {
            buf.m_130077_(entry.getKey());
            buf.writeDouble(entry.getValue().x);
            buf.writeDouble(entry.getValue().z);
            // The dimension is written last to match its read position in the buffer constructor.
            buf.m_130070_(entry.getValue().dimension);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) { 
        final Map<UUID, MapAppScreen.GlobalLocation> locs = this.locations;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> 
            () -> ClientPacketHandlers.handleGPSSync(locs)
        )); 
        ctx.get().setPacketHandled(true); 
    }
}
