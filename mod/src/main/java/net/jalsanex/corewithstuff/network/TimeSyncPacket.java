/*
 * Pushes the global time state to GlobalTimeManager's static fields on the receiving side: the
 * frozen flag, the tick rate and the client-immune flag. The wire layout is a boolean, a float and
 * a boolean, and the buffer constructor and toBytes must keep that order.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;

public class TimeSyncPacket {
    private final boolean isFrozen;
    private final float tickRate;
    private final boolean isClientImmune;

    public TimeSyncPacket(boolean isFrozen, float tickRate, boolean isClientImmune) {
        this.isFrozen = isFrozen;
        this.tickRate = tickRate;
        this.isClientImmune = isClientImmune;
    }

    public TimeSyncPacket(FriendlyByteBuf buf) {
        this.isFrozen = buf.readBoolean();
        this.tickRate = buf.readFloat();
        this.isClientImmune = buf.readBoolean(); // OKUMA
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(isFrozen);
        buf.writeFloat(tickRate);
        buf.writeBoolean(isClientImmune); // YAZMA
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // All three values are assigned together in one task queued off the network thread, so
        // they are never written one at a time from two different threads.
        context.enqueueWork(() -> {
            GlobalTimeManager.isFrozen = this.isFrozen;
            GlobalTimeManager.tickRate = this.tickRate;
            GlobalTimeManager.clientIsImmune = this.isClientImmune; // Uygula
        });
        context.setPacketHandled(true);
        return true;
    }
}
