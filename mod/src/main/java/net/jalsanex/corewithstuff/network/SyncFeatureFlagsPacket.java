/*
 * Carries the server's set of active feature flags, and on arrival replaces the contents of
 * FeatureFlagManager.ACTIVE_FLAGS with it. The set travels as a count followed by each flag name,
 * and the buffer constructor reads them back in that order.
 */
package net.jalsanex.corewithstuff.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

public class SyncFeatureFlagsPacket {
    private final Set<String> activeFlags;

    public SyncFeatureFlagsPacket(Set<String> activeFlags) {
        this.activeFlags = activeFlags;
    }

    public SyncFeatureFlagsPacket(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        this.activeFlags = new HashSet<>();
        for (int i = 0; i < size; i++) activeFlags.add(buf.m_130277_());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(activeFlags.size());
        for (String flag : activeFlags) buf.m_130070_(flag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Clearing and then adding replaces the whole set, so any flag missing from the packet
            // ends up inactive. An empty packet clears every flag.
            FeatureFlagManager.ACTIVE_FLAGS.clear();
            FeatureFlagManager.ACTIVE_FLAGS.addAll(activeFlags);
        });
        ctx.get().setPacketHandled(true);
    }
}
