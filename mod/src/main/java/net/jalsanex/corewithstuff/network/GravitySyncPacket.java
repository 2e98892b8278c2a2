/*
 * Sends a long timeout and a double gravity value as 16 bytes, the long first. On arrival it
 * passes both to ClientPacketHandlers.handleGravitySync on the main thread, and only when running
 * on the client.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class GravitySyncPacket {
    public final long timeout;
    public final double customGravity;

    public GravitySyncPacket(long timeout, double customGravity) {
        this.timeout = timeout;
        this.customGravity = customGravity;
    }

    public GravitySyncPacket(FriendlyByteBuf buffer) {
        this.timeout = buffer.readLong();
        this.customGravity = buffer.readDouble();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeLong(this.timeout);
        buffer.writeDouble(this.customGravity);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();

        // Capture values for use in the enqueued task
        long time = this.timeout;
        double gravity = this.customGravity;

        // enqueueWork defers the call from the network thread to the main thread. setPacketHandled
        // then marks the packet consumed without waiting for that work to finish.
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientPacketHandlers.handleGravitySync(time, gravity)
                )
        );

        context.setPacketHandled(true);
        return true;
    }
}
