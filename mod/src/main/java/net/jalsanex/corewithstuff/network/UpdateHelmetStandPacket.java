/*
 * Carries a head pose, a vertical offset and two visibility flags for one HelmetStandEntity, found
 * by entity id, from a client to the server, which applies them to the stand. The buffer
 * constructor reads the fields in the order toBytes writes them, so the two must change together.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.Rotations;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;

public class UpdateHelmetStandPacket {
    private final int entityId;
    private final float pitch, yaw;
    private final float yOffset;
    private final boolean showBase;
    private final boolean showHead;

    public UpdateHelmetStandPacket(int entityId, float pitch, float yaw, float yOffset, boolean showBase, boolean showHead) {
        this.entityId = entityId;
        this.pitch = pitch;
        this.yaw = yaw;
        this.yOffset = yOffset;
        this.showBase = showBase;
        this.showHead = showHead;
    }

    public UpdateHelmetStandPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.pitch = buf.readFloat();
        this.yaw = buf.readFloat();
        this.yOffset = buf.readFloat();
        this.showBase = buf.readBoolean();
        this.showHead = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeFloat(this.pitch);
        buf.writeFloat(this.yaw);
        buf.writeFloat(this.yOffset);
        buf.writeBoolean(this.showBase);
        buf.writeBoolean(this.showHead);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // The entity is looked up in the sender's level, and an id that is unknown or not a
            // HelmetStandEntity is ignored.
            ServerLevel level = context.getSender().m_284548_();
            Entity entity = level.m_6815_(this.entityId);

            if (entity instanceof HelmetStandEntity stand) {
                // Edits apply only while the value this call gives for the sender and the stand is
                // under 64; otherwise the packet is dropped with no reply.
                if (context.getSender().m_20280_(stand) < 64) {
                    // Roll is always 0, so only pitch and yaw travel in the packet.
                    stand.setHeadPose(new Rotations(this.pitch, this.yaw, 0));
                    stand.setYOffset(this.yOffset);
                    stand.setShowBase(this.showBase);
                    stand.setShowHead(this.showHead);
                }
            }
        });
        // Returns true whether or not the stand was changed.
        return true;
    }
}
