/*
 * Sends a Critter action from a client to the server as four strings: action, target id, text and
 * extra data, written and read in that fixed order. The server handler runs on the main thread and
 * ignores packets that have no sending player. It refuses POST and COMMENT from players whose
 * persistent data has the CritterBanned flag set. Everything else goes to
 * ServerCritterManager.handleAction.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.server.ServerCritterManager;

public class CritterActionPacket {
    private final String action;
    private final String targetId;
    private final String text;
    private final String extraData;

    public CritterActionPacket(String action, String targetId, String text, String extraData) {
        this.action = action;
        this.targetId = targetId;
        this.text = text;
        this.extraData = extraData;
    }

    public CritterActionPacket(FriendlyByteBuf buf) {
        this.action = buf.m_130277_();
        this.targetId = buf.m_130277_();
        this.text = buf.m_130277_();
        this.extraData = buf.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(action);
        buf.m_130070_(targetId);
        buf.m_130070_(text);
        buf.m_130070_(extraData);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {

                // A banned player can't post or comment.
                if (action.equals("POST") || action.equals("COMMENT")) {
                    // The ban check covers only these two action names, so a banned player's other
                    // actions still reach the manager; returning here skips handleAction entirely
                    // after the denial message.
                    if (sender.getPersistentData().m_128471_("CritterBanned")) {
                        sender.m_213846_(Component.m_237113_("§cAction denied. You are banned from posting or commenting on Critter!"));
                        return;
                    }
                }
                
                ServerCritterManager.handleAction(sender, action, targetId, text, extraData);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
