/*
 * Sent from client to server to report the state of one web: which side it is on, whether it is
 * active, and its anchor point. Its wire layout is two booleans followed by three doubles. The
 * server handler does not store anything. It relays the state as a SyncWebVisualPacket, tagged
 * with the sender's UUID, to the sender and to every player tracking the sender.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncWebStateC2SPacket {

    public final boolean isLeft;
    public final boolean active;
    public final Vec3 anchor;

    public SyncWebStateC2SPacket(boolean isLeft, boolean active, Vec3 anchor) {
        this.isLeft = isLeft;
        this.active = active;
        // A null anchor becomes the zero vector, so toBytes always has three coordinates to write.
        this.anchor = anchor != null ? anchor : Vec3.f_82478_; // Vec3.ZERO
    }

    public SyncWebStateC2SPacket(FriendlyByteBuf buf) {
        this.isLeft = buf.readBoolean();
        this.active = buf.readBoolean();
        this.anchor = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(isLeft);
        buf.writeBoolean(active);
        buf.writeDouble(anchor.f_82479_);
        buf.writeDouble(anchor.f_82480_);
        buf.writeDouble(anchor.f_82481_);
    }

    /**
     * getSender is read inside the queued task. When the packet has no sending player, nothing is
     * relayed.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender != null) {
                // TRACKING_ENTITY_AND_SELF includes the sender, so the reporting client gets back
                // the same visual state as everyone watching it.
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                        new SyncWebVisualPacket(sender.m_20148_(), isLeft, active, anchor)
                );
            }
        });
        ctx.setPacketHandled(true);
        return true;
    }
}
