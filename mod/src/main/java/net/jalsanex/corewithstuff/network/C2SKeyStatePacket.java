package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.condition.CWSKeyTriggerRegistry;

/**
 * A key bind was pressed or released on the client: mirrors the held state (and the toggle on a
 * fresh press) for the sender on the server.
 */
public class C2SKeyStatePacket {
    public final String bind;
    public final boolean pressed;

    public C2SKeyStatePacket(String bind, boolean pressed) {
        this.bind = bind;
        this.pressed = pressed;
    }

    /**
     * The wire format is the bind string followed by the pressed flag, and decode reads them back
     * in that order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(bind);
        buf.writeBoolean(pressed);
    }

    public static C2SKeyStatePacket decode(FriendlyByteBuf buf) {
        return new C2SKeyStatePacket(buf.m_130277_(), buf.readBoolean());
    }

    /**
     * Runs on the server thread. A packet with no sending player is dropped, and the bind string
     * is passed on unchecked.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                CWSKeyTriggerRegistry.setHeldAndToggle(player, bind, pressed);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
