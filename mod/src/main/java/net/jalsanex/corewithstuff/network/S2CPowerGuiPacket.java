/*
 * A server-to-client message that opens a power GUI in one of the PowerGuiMode modes. It carries a
 * list of power ids plus a target's name and entity id. The client decodes it and passes it to
 * PalladiumClientIntegration.openPowerGui on its main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.PalladiumClientIntegration;

public class S2CPowerGuiPacket {
    public final PowerGuiMode mode;
    public final List<ResourceLocation> powerIds;
    public final String targetName;
    public final int targetEntityId;
    // İstemciye GUI'yi açması için gerekli verileri tek bir pakette birleştirdik

    public S2CPowerGuiPacket(PowerGuiMode mode, List<ResourceLocation> powerIds, String targetName, int targetEntityId) {
        this.mode = mode;
        this.powerIds = powerIds;
        this.targetName = targetName;
        this.targetEntityId = targetEntityId;
    }

    public void encode(FriendlyByteBuf buf) {
        // The mode is sent as its enum ordinal rather than its name.
        buf.writeInt(this.mode.ordinal());
        // The name is written before the entity id, unlike the constructor's argument order, and
        // decode follows this write order.
        buf.m_130070_(this.targetName);
        buf.writeInt(this.targetEntityId);
        buf.writeInt(this.powerIds.size());
        for (ResourceLocation id : this.powerIds) {
            buf.m_130085_(id);
        }
    }

    public static S2CPowerGuiPacket decode(FriendlyByteBuf buf) {
        // The received ordinal indexes values(), so both sides need the same constant order in
        // PowerGuiMode. A number outside that range makes the array lookup throw.
        PowerGuiMode mode = PowerGuiMode.values()[buf.readInt()];
        String targetName = buf.m_130277_();
        int targetEntityId = buf.readInt();
        int count = buf.readInt();
        // The list is sized from the count sent ahead of the ids.
        List<ResourceLocation> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.m_130281_());
        }
        return new S2CPowerGuiPacket(mode, ids, targetName, targetEntityId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // İstemci tarafında GUI'yi açacak mailman'a yolla
            PalladiumClientIntegration.openPowerGui(this);
        });
        ctx.get().setPacketHandled(true);
    }
}
