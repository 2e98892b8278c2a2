/*
 * Carries one client flight-input snapshot, tagged with a sequence number, to the server. There it
 * is rebuilt into a FlightController.InputState and passed to the sending player's
 * FlightController together with the sequence and a value taken from the player's level. toBytes
 * fixes the wire order of the fields, and the buffer constructor must read them in the same order.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.flight.FlightController;

public final class FlightInputPacket {
    private final int sequence;
    private final boolean requestedFlying;
    private final float forward;
    private final float strafe;
    private final boolean ascending;
    private final boolean descending;
    private final boolean sprinting;
    private final float yaw;
    private final float pitch;

    /**
     * Copies each component of the client's InputState into its own field so the fields can be
     * written one by one.
     */
    public FlightInputPacket(int sequence, FlightController.InputState input) {
        this.sequence = sequence;
        this.requestedFlying = input.requestedFlying();
        this.forward = input.forward();
        this.strafe = input.strafe();
        this.ascending = input.ascending();
        this.descending = input.descending();
        this.sprinting = input.sprinting();
        this.yaw = input.yaw();
        this.pitch = input.pitch();
    }

    public FlightInputPacket(FriendlyByteBuf buffer) {
        sequence = buffer.m_130242_();
        requestedFlying = buffer.readBoolean();
        forward = buffer.readFloat();
        strafe = buffer.readFloat();
        ascending = buffer.readBoolean();
        descending = buffer.readBoolean();
        sprinting = buffer.readBoolean();
        yaw = buffer.readFloat();
        pitch = buffer.readFloat();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(sequence);
        buffer.writeBoolean(requestedFlying);
        buffer.writeFloat(forward);
        buffer.writeFloat(strafe);
        buffer.writeBoolean(ascending);
        buffer.writeBoolean(descending);
        buffer.writeBoolean(sprinting);
        buffer.writeFloat(yaw);
        buffer.writeFloat(pitch);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued so the controller is touched on the main thread; if there is no
        // sender, the task returns without doing anything.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The last two constructor arguments come from the server-side player, not from this
            // packet's fields.
            FlightController.InputState input = new FlightController.InputState(
                    requestedFlying, forward, strafe, ascending, descending, sprinting,
                    player.m_146908_(), player.m_146909_());
            FlightController.get(player).acceptNetworkInput(input, sequence, player.m_9236_().m_46467_());
        });
        context.setPacketHandled(true);
        // Returns true to report the packet as consumed, in addition to calling setPacketHandled.
        return true;
    }
}
