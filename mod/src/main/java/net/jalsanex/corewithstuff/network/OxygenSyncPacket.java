/*
 * Carries an oxygen flag and three int values, genX, genY and genZ, encoded as a boolean then
 * three ints, 13 bytes in all. On arrival it hands them to ClientPacketHandlers.handleOxygenSync
 * on the main thread when running on the client.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class OxygenSyncPacket {
    public final boolean hasOxygen;
    public final int genX, genY, genZ;

    public OxygenSyncPacket(boolean hasOxygen, int genX, int genY, int genZ) {
        this.hasOxygen = hasOxygen;
        this.genX = genX;
        this.genY = genY;
        this.genZ = genZ;
    }

    /**
     * Reads in exactly the order toBytes writes. Swapping any two reads would shift the values,
     * for example giving genY the int written as genZ.
     */
    public OxygenSyncPacket(FriendlyByteBuf buffer) {
        this.hasOxygen = buffer.readBoolean();
        this.genX = buffer.readInt();
        this.genY = buffer.readInt();
        this.genZ = buffer.readInt();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(hasOxygen);
        buffer.writeInt(genX);
        buffer.writeInt(genY);
        buffer.writeInt(genZ);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        boolean isOxygen = this.hasOxygen;
        int x = this.genX;
        int y = this.genY;
        int z = this.genZ;

        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientPacketHandlers.handleOxygenSync(isOxygen, x, y, z)
                )
        );

        context.setPacketHandled(true);
        return true;
    }
}
