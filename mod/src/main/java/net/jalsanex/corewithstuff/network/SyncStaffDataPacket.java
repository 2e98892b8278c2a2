/*
 * Sends, for the player given by a UUID, an enabled flag, a color int and an aura flag to
 * ClientPacketHandlers.handleStaffDataSync on the client's main thread. toBytes and the buffer
 * constructor share the order UUID, enabled flag, color, aura flag.
 */
package net.jalsanex.corewithstuff.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class SyncStaffDataPacket {
    private final UUID targetUUID;
    private final boolean isEnabled;
    private final int color;
    private final boolean isAuraEnabled;

    public SyncStaffDataPacket(UUID targetUUID, boolean isEnabled, int color, boolean isAuraEnabled) {
        this.targetUUID = targetUUID; this.isEnabled = isEnabled; this.color = color; this.isAuraEnabled = isAuraEnabled;
    }

    public SyncStaffDataPacket(FriendlyByteBuf buf) {
        // The color int sits between the two booleans. Moving either flag in this constructor or
        // in toBytes shifts the color read and breaks every field after it.
        this.targetUUID = buf.m_130259_(); this.isEnabled = buf.readBoolean(); this.color = buf.readInt(); this.isAuraEnabled = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(targetUUID); buf.writeBoolean(isEnabled); buf.writeInt(color); buf.writeBoolean(isAuraEnabled);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        UUID u = this.targetUUID;
        boolean e = this.isEnabled;
        boolean a = this.isAuraEnabled;
        int c = this.color;
        
        // The arguments passed to the handler follow the constructor's order, UUID, enabled flag,
        // color, aura flag, not the order in which the locals are declared above.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> 
            () -> ClientPacketHandlers.handleStaffDataSync(u, e, c, a)
        ));
        // The packet is marked handled and true is returned whether or not the client work ever
        // runs.
        context.setPacketHandled(true);
        return true;
    }
}
