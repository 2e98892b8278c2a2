/*
 * Writes an entity id plus a compound tag. On the client the tag replaces the entity's stored
 * scale data, and ScaleManager.applyAttributes is called right after, so the attributes are
 * recomputed once the new data is in place.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.util.ScaleManager;

/**
 * Sends an entity's "cws_scale_data" to the clients, which store it on their copy of the entity
 * and re-apply the scale attributes.
 */
public class SyncScalePacket {
    private final int entityId;
    private final CompoundTag scaleData;

    public SyncScalePacket(int entityId, CompoundTag scaleData) {
        this.entityId = entityId;
        this.scaleData = scaleData;
    }

    public SyncScalePacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.scaleData = buf.m_130260_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.m_130079_(scaleData);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        int id = this.entityId;
        // A null tag is swapped for an empty one, so the value stored on the client is never null.
        CompoundTag data = this.scaleData == null ? new CompoundTag() : this.scaleData;
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Before the client has a level there is nothing to look up, and an id with no entity
            // on the client yields null; both cases drop the update.
            if (Minecraft.m_91087_().f_91073_ == null) return;
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(id);
            if (entity != null) {
                entity.getPersistentData().m_128365_("cws_scale_data", data);
                ScaleManager.applyAttributes(entity);
            }
        }));
        context.setPacketHandled(true);
        return true;
    }
}
