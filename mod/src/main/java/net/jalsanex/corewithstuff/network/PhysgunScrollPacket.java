/*
 * Sends a scroll amount from the client so the server can change the grab distance stored on the
 * sender's main-hand PhysicsGunItem stack.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;

public class PhysgunScrollPacket {
    private final double scrollDelta;

    public PhysgunScrollPacket(double scrollDelta) {
        this.scrollDelta = scrollDelta;
    }

    public PhysgunScrollPacket(FriendlyByteBuf buf) {
        this.scrollDelta = buf.readDouble();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeDouble(scrollDelta);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            
            if (player.m_21205_().m_41720_() instanceof PhysicsGunItem) {
                CompoundTag tag = player.m_21205_().m_41784_();
                
                // Only a stack that already has GrabDistance is changed; without that key the
                // scroll does nothing.
                if (tag.m_128441_("GrabDistance")) {
                    double currentDist = tag.m_128459_("GrabDistance");
                    
                    // Each scroll unit moves 1.5 blocks, and the result is clamped to 2..50. For
                    // example, 10 with delta 1 gives 11.5, and 49 with delta 2 gives 52, clamped
                    // to 50. Negative deltas pull the distance closer.
                    double newDist = currentDist + (scrollDelta * 1.5D);
                    
                    // Çok yakın (2 bloktan) diplere yapışmasın, çok uzağa (50 bloktan) da süzülmesin diye sabitliyoruz
                    newDist = Math.max(2.0D, Math.min(50.0D, newDist));
                    
                    tag.m_128347_("GrabDistance", newDist);
                }
            }
        });
        return true;
    }
}
