/*
 * Has no payload: each packet received inverts the sender's stored flag, so two packets in a row
 * leave it where it started.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Flips the sender's persistent "cws_auto_flight" flag, read by FlightPhysicsEvents and
 * FlightController.
 */
public class ToggleAutoFlightPacket {

    public ToggleAutoFlightPacket() {
    }

    public ToggleAutoFlightPacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Read and written back inside the same queued task, so the flip happens on the
                // main thread and two toggles cannot interleave.
                boolean on = player.getPersistentData().m_128471_("cws_auto_flight");
                player.getPersistentData().m_128379_("cws_auto_flight", !on);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
