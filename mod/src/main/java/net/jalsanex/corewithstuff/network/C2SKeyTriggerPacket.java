/*
 * Client-to-server message that names one key bind; on the server it records a trigger for the
 * player who sent it.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.condition.CWSKeyTriggerRegistry;

/**
 * A key bind was pressed on the client: records the one-shot trigger for the sender on the server.
 */
public class C2SKeyTriggerPacket {
    public final String bind;

    public C2SKeyTriggerPacket(String bind) {
        this.bind = bind;
    }

    public void encode(FriendlyByteBuf buf) {
        // The bind is written as a UTF string, and decode must read this one field back in the
        // same order.
        buf.m_130070_(bind);
    }

    public static C2SKeyTriggerPacket decode(FriendlyByteBuf buf) {
        return new C2SKeyTriggerPacket(buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The registry call is queued onto the server thread. A null sender, meaning a packet that
        // did not come from a player connection, is ignored.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                CWSKeyTriggerRegistry.trigger(player, bind);
            }
        });
        // The packet is marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
