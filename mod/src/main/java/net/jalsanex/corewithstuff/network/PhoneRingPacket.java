/*
 * Carries a phone action code, a target-name string and an extra string between server and client.
 * On the server, handle dispatches on the code to play a sound, send call invitations, or accept
 * or decline through ServerCallManager. On the client, it passes all three values to
 * ClientPacketHandlers.handlePhoneRing. All work runs later through enqueueWork.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;
import net.jalsanex.corewithstuff.item.QuiziaItem;

public class PhoneRingPacket {
    public final String targetIgn;
    /**
     * The server handles these action codes: 5 plays a sound, 0 requests a call, 1 accepts and 2
     * declines. It sends 4 back to the sender when no target was reached. The server ignores any
     * other code without a reply.
     */
    public final int action; 
    public final String extraData;

    public PhoneRingPacket(String targetIgn, int action, String extraData) {
        this.targetIgn = targetIgn; 
        this.action = action; 
        this.extraData = extraData;
    }
    
    /**
     * Reads the fields in the exact order toBytes writes them: name, action, extra data.
     */
    public PhoneRingPacket(FriendlyByteBuf buf) { 
        this.targetIgn = buf.m_130136_(32767); 
        this.action = buf.readInt(); 
        this.extraData = buf.m_130136_(32767); 
    }
    
    public void toBytes(FriendlyByteBuf buf) { 
        buf.m_130072_(targetIgn, 32767); 
        buf.writeInt(action); 
        buf.m_130072_(extraData, 32767); 
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer sender = context.getSender(); 
                if (sender == null) return;
                
                // Gönderenin konumunda ses çal
                if (action == 5) {
                    sender.m_9236_().m_5594_(null, sender.m_20183_(), SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                }
                // CALL REQUEST (Arama isteği gönderme)
                else if (action == 0) {
                    // Virgülle ayrılmış birden fazla oyuncuyu parçala
                    String[] targets = targetIgn.split(","); 
                    boolean atLeastOneReached = false;
                    String senderName = sender.m_36316_().getName();
                    
                    for (String t : targets) {
                        String cleanName = t.trim();
                        if (cleanName.equals(senderName)) continue; // Kendi kendine arama engeli

                        ServerPlayer targetPlayer = sender.f_8924_.m_6846_().m_11255_(cleanName);
                        
                        // A name is skipped silently if it has no online player, or if that player
                        // has no QuiziaItem in any scanned slot.
                        if (targetPlayer != null && hasPhone(targetPlayer)) {
                            ServerCallManager.invitePlayer(sender, targetPlayer); 
                            atLeastOneReached = true;
                        }
                    }
                    
                    // If every name was skipped, including a request that only named the sender,
                    // the sender alone gets action 4 with the original target string.
                    if (!atLeastOneReached) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sender), new PhoneRingPacket(targetIgn, 4, ""));
                    }
                }
                // ACCEPT CALL
                else if (action == 1) {
                    ServerCallManager.acceptCall(sender);
                }
                // DECLINE CALL
                else if (action == 2) {
                    ServerCallManager.declineCall(sender); 
                    ServerCallManager.leaveCall(sender);
                }
            } else {
                // Client tarafına istek ulaştı, istemci işleyicisine iletiliyor
                String ti = targetIgn; 
                int ac = action; 
                String ed = extraData; 
                // unsafeRunWhenOn runs the inner supplier only on the client distribution, so a
                // dedicated server never touches ClientPacketHandlers.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handlePhoneRing(ti, ac, ed));
            }
        });
        // Marked handled right away, before the queued work has run.
        context.setPacketHandled(true); 
        return true;
    }
    
    // Envanterde telefon olup olmadığını kontrol eden yardımcı fonksiyon
    private boolean hasPhone(ServerPlayer player) {
        // Returns true at the first slot whose item is a QuiziaItem; a container with zero slots
        // gives false.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() instanceof QuiziaItem) {
                return true;
            }
        }
        return false;
    }
}
