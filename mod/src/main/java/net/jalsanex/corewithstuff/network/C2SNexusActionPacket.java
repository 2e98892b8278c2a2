/*
 * Handles two numbered client requests about a nexus. Action 0 saves a comma-separated playlist
 * into the sender's persistent data, capped by the nexus's slot_amount. Action 1 passes the
 * sender, the id and the payload, read as a resource location, to NexusTransformHelper. encode and
 * decode keep the order int, id, payload, and handle does its work on the server thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.nexus.NexusData;
import net.jalsanex.corewithstuff.nexus.NexusManager;
import net.jalsanex.corewithstuff.nexus.NexusTransformHelper;

public class C2SNexusActionPacket {
    public final int action;
    public final String nexusId;
    public final String payload;

    public C2SNexusActionPacket(int action, String nexusId, String payload) {
        this.action = action;
        this.nexusId = nexusId;
        this.payload = payload;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(action);
        buf.m_130070_(nexusId);
        buf.m_130070_(payload);
    }

    public static C2SNexusActionPacket decode(FriendlyByteBuf buf) {
        return new C2SNexusActionPacket(buf.readInt(), buf.m_130277_(), buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            if (action == 0) {
                // A registered nexus's playlist: at most its slot_amount slots are saved.
                NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
                if (data == null) return;
                // The -1 limit keeps trailing empty entries, so "a,," gives three entries: "a", ""
                // and "". With slot_amount 2, only the first two are stored, under
                // Nexus_<id>_Slot_0 and Nexus_<id>_Slot_1.
                String[] savedSlots = payload.split(",", -1);
                for (int i = 0; i < Math.min(savedSlots.length, data.slot_amount); i++) {
                    player.getPersistentData().m_128359_("Nexus_" + nexusId + "_Slot_" + i, savedSlots[i]);
                }
            } else if (action == 1) {
                // Any action number other than 0 or 1 is ignored.
                NexusTransformHelper.transform(player, nexusId, new ResourceLocation(payload));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
