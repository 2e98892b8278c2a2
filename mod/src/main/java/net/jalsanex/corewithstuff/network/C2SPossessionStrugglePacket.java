/*
 * Client-to-server message with no fields, where arrival alone is the signal. On the server each
 * one is passed to PossessionManager as one struggle input for the sender.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.possession.PossessionManager;

/**
 * Empty packet sent once per jump press while the player is being possessed: one struggle input.
 */
public class C2SPossessionStrugglePacket {
    /**
     * There is no payload: encode writes nothing and decode returns a fresh instance.
     */
    public static void encode(C2SPossessionStrugglePacket msg, FriendlyByteBuf buf) {}
    public static C2SPossessionStrugglePacket decode(FriendlyByteBuf buf) { return new C2SPossessionStrugglePacket(); }

    public static void handle(C2SPossessionStrugglePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The work is queued onto the server thread, and a null sender is skipped.
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player != null) {
                PossessionManager.handleStruggleInput(player);
            }
        });
        c.setPacketHandled(true);
    }
}
