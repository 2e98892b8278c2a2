/*
 * Sends the list of unlocked node ids as strings: encode writes a count and then each string, and
 * the buffer constructor reads them back in the same order. On receipt, the list goes to
 * ClientPacketHandlers.handleUnlockedNodesSync inside a queued task.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class SyncUnlockedNodesPacket {
    private final List<String> nodes;

    public SyncUnlockedNodesPacket(List<String> nodes) {
        this.nodes = nodes;
    }

    public SyncUnlockedNodesPacket(FriendlyByteBuf buf) {
        this.nodes = new ArrayList<>();
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            this.nodes.add(buf.m_130277_()); // m_130277_() = readUtf()
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(nodes.size());
        for (String node : nodes) {
            buf.m_130070_(node); // m_130070_() = writeUtf()
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The field is copied into a local for the nested lambdas. unsafeRunWhenOn runs the inner
        // supplier only on the client dist, so the client handler class is reached only there.
        List<String> n = this.nodes;
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientPacketHandlers.handleUnlockedNodesSync(n)
                )
        );
        ctx.get().setPacketHandled(true);
    }
}
