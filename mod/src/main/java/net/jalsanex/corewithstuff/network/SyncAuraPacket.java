/*
 * Carries one aura change for one player and applies it on the client to the shared
 * AuraVisualEvents.ACTIVE_AURAS map, which is keyed first by player UUID and then by aura id. The
 * field constructor builds the packet for sending. toBytes writes the ten fields, and the buffer
 * constructor reads them back in the same order. handle queues the change on the main thread and
 * runs it only on the client side, choosing between storing, removing or clearing by the action
 * code.
 */
package net.jalsanex.corewithstuff.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;

public class SyncAuraPacket {
    /**
     * Any value other than 0, 1 or 2 is still encoded and decoded, but handle then changes
     * nothing.
     */
    public final int action;
    public final UUID uuid;
    public final String id;
    public final String pType;
    public final String pShape;
    public final String aType;
    public final int color;
    public final int count;
    public final float size;
    public final float radius;

    public SyncAuraPacket(int action, UUID uuid, String id, String pType, String pShape, String aType, int color, int count, float size, float radius) {
        this.action = action;
        this.uuid = uuid;
        this.id = id;
        this.pType = pType;
        this.pShape = pShape;
        this.aType = aType;
        this.color = color;
        this.count = count;
        this.size = size;
        this.radius = radius;
    }

    /**
     * Fields are read in exactly the order toBytes writes them. Adding or reordering a field needs
     * the same change in both places, or every later field is read from the wrong bytes.
     */
    public SyncAuraPacket(FriendlyByteBuf buf) {
        this.action = buf.readInt();
        this.uuid = buf.m_130259_();
        this.id = buf.m_130277_();
        this.pType = buf.m_130277_();
        this.pShape = buf.m_130277_();
        this.aType = buf.m_130277_();
        this.color = buf.readInt();
        this.count = buf.readInt();
        this.size = buf.readFloat();
        this.radius = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(action);
        buf.m_130077_(uuid);
        buf.m_130070_(id);
        buf.m_130070_(pType);
        buf.m_130070_(pShape);
        buf.m_130070_(aType);
        buf.writeInt(color);
        buf.writeInt(count);
        buf.writeFloat(size);
        buf.writeFloat(radius);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // action: 0 = add/replace aura, 1 = remove one aura, 2 = clear all auras of the player
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (action == 0) {
                // computeIfAbsent creates the player's inner map on first use. A put with an id
                // that is already present replaces the earlier AuraData, so resending an aura
                // updates it instead of duplicating it.
                AuraVisualEvents.ACTIVE_AURAS.computeIfAbsent(uuid, k -> new HashMap<>())
                        .put(id, new AuraVisualEvents.AuraData(id, pType, pShape, aType, color, count, size, radius));
            } else if (action == 1) {
                Map<String, AuraVisualEvents.AuraData> playerAuras = AuraVisualEvents.ACTIVE_AURAS.get(uuid);
                if (playerAuras != null) {
                    playerAuras.remove(id);
                    // Dropping the emptied inner map keeps players with no auras out of
                    // ACTIVE_AURAS. A removal for a player with no entry does nothing, because of
                    // the null check above.
                    if (playerAuras.isEmpty()) AuraVisualEvents.ACTIVE_AURAS.remove(uuid);
                }
            } else if (action == 2) {
                AuraVisualEvents.ACTIVE_AURAS.remove(uuid);
            }
        }));
        // The packet is marked handled at once, while the queued work runs later on the main
        // thread. True is returned whatever the action was.
        ctx.setPacketHandled(true);
        return true;
    }
}
