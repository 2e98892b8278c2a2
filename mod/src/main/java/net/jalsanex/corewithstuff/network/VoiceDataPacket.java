/*
 * Relays a chunk of audio bytes from one client to named players through the server. On the
 * server, the target field holds a comma-separated list of names, and each listed online player
 * other than the sender gets a new packet whose target field carries the sender's name instead. On
 * the client, the bytes are handed to ClientPacketHandlers.handleVoiceData.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.VoiceEngine;

public class VoiceDataPacket {

    public final String targetIgn;
    public final byte[] audioData;

    public VoiceDataPacket(String targetIgn, byte[] audioData) {
        this.targetIgn = targetIgn;
        this.audioData = audioData;
    }

    /**
     * Reads in toBytes order: the target string first, then the audio bytes.
     */
    public VoiceDataPacket(FriendlyByteBuf buf) {
        this.targetIgn = buf.m_130136_(32767);
        this.audioData = buf.m_130101_(3200);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130072_(this.targetIgn, 32767);
        buf.m_130087_(this.audioData);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();

            // Forge sets a sender only for packets that arrive at the server, so a client
            // receiving the relayed packet takes the else branch.
            if (sender != null) {
                // SERVER SIDE: Receives voice from a client and sends it only to the listed targets

                String[] targets = this.targetIgn.split(",");
                String senderIgn = sender.m_36316_().getName();

                for (String target : targets) {
                    // Names are trimmed, so "A, B" yields A and B; the sender's own name is
                    // skipped, so their audio is not sent back to them.
                    String ign = target.trim();
                    if (ign.equals(senderIgn)) {
                        continue;
                    }

                    ServerPlayer targetPlayer = sender.f_8924_.m_6846_().m_11255_(ign);

                    // Names that match no online player are skipped silently.
                    if (targetPlayer != null) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> targetPlayer),
                                new VoiceDataPacket(senderIgn, this.audioData));
                    }
                }
            } else {
                // CLIENT SIDE: Receives audio from the server and forwards it to the client handler
                final byte[] dataToPlay = this.audioData;
                net.minecraftforge.api.distmarker.Dist dist = net.minecraftforge.api.distmarker.Dist.CLIENT;
                // DistExecutor keeps the client handler from being referenced outside the client,
                // and the array is captured in a final local before the nested lambdas use it.
                net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(dist, () -> () ->
                        net.jalsanex.corewithstuff.client.ClientPacketHandlers.handleVoiceData(dataToPlay)
                );
            }
        });
        ctx.setPacketHandled(true);
        return true;
    }

    private void handleOnClient() {
        VoiceEngine.receiveAudioPacket(this.audioData);
    }
}
