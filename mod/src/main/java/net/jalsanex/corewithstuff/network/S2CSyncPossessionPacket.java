/*
 * Copies the server's possession state for one player into the static fields of
 * PossessionClientEvents on the client. encode writes six values in the order boolean, int,
 * boolean, int, boolean, boolean, and decode must read them back in exactly that order and type
 * because the buffer has no field markers. handle stores all six fields on the main thread and
 * then calls m_6210_ on the local player.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.PossessionClientEvents;

public class S2CSyncPossessionPacket {
    public final boolean isBeingPossessed;
    public final int clashProgress;
    public final boolean isLocked;
    /**
     * Entity id chosen by the sender; PossessionManager passes -1 when a possession ends.
     */
    public final int targetEntityId;
    public final boolean isPossessorRole;
    public final boolean renderFirstPersonLimb;

    public S2CSyncPossessionPacket(boolean isBeingPossessed, int clashProgress, boolean isLocked, int targetEntityId, boolean isPossessorRole, boolean renderFirstPersonLimb) {
        this.isBeingPossessed = isBeingPossessed;
        this.clashProgress = clashProgress;
        this.isLocked = isLocked;
        this.targetEntityId = targetEntityId;
        this.isPossessorRole = isPossessorRole;
        this.renderFirstPersonLimb = renderFirstPersonLimb;
    }

    public static void encode(S2CSyncPossessionPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.isBeingPossessed); buf.writeInt(msg.clashProgress);
        buf.writeBoolean(msg.isLocked); buf.writeInt(msg.targetEntityId);
        buf.writeBoolean(msg.isPossessorRole); buf.writeBoolean(msg.renderFirstPersonLimb);
    }

    public static S2CSyncPossessionPacket decode(FriendlyByteBuf buf) {
        return new S2CSyncPossessionPacket(buf.readBoolean(), buf.readInt(), buf.readBoolean(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(S2CSyncPossessionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            PossessionClientEvents.isBeingPossessed = msg.isBeingPossessed;
            PossessionClientEvents.clashProgress = msg.clashProgress;
            PossessionClientEvents.isBodyLocked = msg.isLocked;
            PossessionClientEvents.targetEntityId = msg.targetEntityId;
            PossessionClientEvents.isPossessorRole = msg.isPossessorRole;
            PossessionClientEvents.renderFirstPersonLimb = msg.renderFirstPersonLimb;
            // The call is skipped when the player field is null, but the state fields above are
            // still updated.
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_6210_();
            }
        });
        context.setPacketHandled(true);
    }
}
