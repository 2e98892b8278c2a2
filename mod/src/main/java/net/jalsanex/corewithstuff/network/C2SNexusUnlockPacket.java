/*
 * Sends a nexus id and a power id from client to server. Inside enqueueWork, the server passes
 * them with the sending player to NexusUnlockHelper.tryUnlockFromGui.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.nexus.NexusUnlockHelper;

public class C2SNexusUnlockPacket {
    public final String nexusId;
    public final String powerId;

    public C2SNexusUnlockPacket(String nexusId, String powerId) {
        this.nexusId = nexusId;
        this.powerId = powerId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(nexusId);
        buf.m_130070_(powerId);
    }

    public static C2SNexusUnlockPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the first string read becomes nexusId,
        // matching the order in encode.
        return new C2SNexusUnlockPacket(buf.m_130277_(), buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender skips the unlock.
            if (player != null) {
                NexusUnlockHelper.tryUnlockFromGui(player, nexusId, powerId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
