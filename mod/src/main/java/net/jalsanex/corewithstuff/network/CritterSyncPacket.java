/*
 * Carries a CompoundTag of feed data to the client, written with m_130079_ and read back with
 * m_130260_. On receipt the work is queued to the main thread and then run only on the client
 * distribution through DistExecutor, so the client-only handler is reached only on the client
 * side.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class CritterSyncPacket {
    private final CompoundTag feedData;

    public CritterSyncPacket(CompoundTag feedData) {
        this.feedData = feedData;
    }

    public CritterSyncPacket(FriendlyByteBuf buf) {
        this.feedData = buf.m_130260_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130079_(feedData);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final CompoundTag data = feedData;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleCritterSync(data)));
        ctx.get().setPacketHandled(true);
    }
}
