/*
 * Relays a private text message between players through the server, using the same packet type in
 * both directions with three strings: sender, target and message. A client sends it to the server,
 * which looks up the target by name and forwards a new packet to that one player. The receiving
 * client hands the sender and message to ClientPacketHandlers. The handler chooses between these
 * two roles from the reception side of the packet's direction.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class DirectMessagePacket {
    public final String sender;
    public final String target;
    public final String message;

    public DirectMessagePacket(String sender, String target, String message) {
        this.sender = sender;
        this.target = target;
        this.message = message;
    }

    public DirectMessagePacket(FriendlyByteBuf buffer) {
        this.sender = buffer.m_130277_();
        this.target = buffer.m_130277_();
        this.message = buffer.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130070_(sender);
        buffer.m_130070_(target);
        buffer.m_130070_(message);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection().getReceptionSide().isServer()) {
                ServerPlayer serverPlayer = ctx.get().getSender();
                if (serverPlayer != null) {
                    ServerPlayer targetPlayer = serverPlayer.f_8924_.m_6846_().m_11255_(target);
                    // If no online player matches the target name, the message is dropped and the
                    // sender gets no reply.
                    if (targetPlayer != null) {
                        // The forwarded copy fills the sender field with the name from the
                        // server-side player's m_36316_, so the name the client wrote into the
                        // packet is not passed on.
                        PacketHandler.INSTANCE.send(
                            PacketDistributor.PLAYER.with(() -> targetPlayer),
                            new DirectMessagePacket(serverPlayer.m_36316_().getName(), target, message)
                        );
                    }
                }
            } else {
                String s = sender;
                String m = message;
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleDirectMessage(s, m));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
