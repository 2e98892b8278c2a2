/*
 * Carries ride settings for one entity to ClientPacketHandlers.handleRideDataSync on the client:
 * its int id, whether it is rideable, whether the rider has control, and an x, y, z offset. encode
 * writes an int, then two booleans, then three doubles, and the buffer constructor reads them in
 * that order. handle copies the fields to locals and queues the client call on the main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class SyncRideDataPacket {
    /**
     * The entity is identified by an int id, unlike the other packets here that carry a player
     * UUID.
     */
    private final int entityId;
    private final boolean isRideable;
    private final boolean riderControl;
    private final double offsetX;
    private final double offsetY;
    private final double offsetZ;

    public SyncRideDataPacket(int entityId, boolean isRideable, boolean riderControl, double offsetX, double offsetY, double offsetZ) {
        this.entityId = entityId;
        this.isRideable = isRideable;
        this.riderControl = riderControl;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    /**
     * The order must match encode exactly. The booleans sit between the int and the doubles, so
     * swapping any two fields shifts every read after them.
     */
    public SyncRideDataPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.isRideable = buf.readBoolean();
        this.riderControl = buf.readBoolean();
        this.offsetX = buf.readDouble();
        this.offsetY = buf.readDouble();
        this.offsetZ = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeBoolean(this.isRideable);
        buf.writeBoolean(this.riderControl);
        buf.writeDouble(this.offsetX);
        buf.writeDouble(this.offsetY);
        buf.writeDouble(this.offsetZ);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The fields are copied to effectively final locals, which the queued lambda captures.
        final int id = this.entityId;
        final boolean r = this.isRideable;
        final boolean rc = this.riderControl;
        final double ox = this.offsetX;
        final double oy = this.offsetY;
        final double oz = this.offsetZ;
        
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> 
            () -> ClientPacketHandlers.handleRideDataSync(id, r, rc, ox, oy, oz)
        ));
        ctx.get().setPacketHandled(true);
    }
}
