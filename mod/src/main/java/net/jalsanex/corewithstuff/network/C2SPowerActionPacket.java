/*
 * Applies a power action chosen in a client GUI. The sender can drop a power, copy or steal one
 * from a nearby living target, or give one away. SuperpowerUtil holds the powers themselves. The
 * sender's slots are strings PowerSlot_0, PowerSlot_1, and so on in persistent data, where an
 * empty string or "empty" marks a free slot. The helpers below find free slots and clear them.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.network.NetworkEvent;
import net.threetag.palladium.power.SuperpowerUtil;

public class C2SPowerActionPacket {
    public final PowerGuiMode mode;
    public final ResourceLocation powerId;
    public final int targetEntityId;

    public C2SPowerActionPacket(PowerGuiMode mode, ResourceLocation powerId, int targetEntityId) {
        this.mode = mode;
        this.powerId = powerId;
        this.targetEntityId = targetEntityId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(mode.ordinal());
        buf.m_130085_(powerId);
        buf.writeInt(targetEntityId);
    }

    public static C2SPowerActionPacket decode(FriendlyByteBuf buf) {
        // The mode travels as its ordinal, so reordering PowerGuiMode changes the wire format, and
        // a number outside the enum's range throws here.
        PowerGuiMode mode = PowerGuiMode.values()[buf.readInt()];
        ResourceLocation powerId = buf.m_130281_();
        int targetEntityId = buf.readInt();
        return new C2SPowerActionPacket(mode, powerId, targetEntityId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            LivingEntity target = null;
            // -1 means no target. An unknown, non-living or out-of-reach entity also leaves target
            // null, so COPY, STEAL and GIVE then do nothing.
            if (targetEntityId != -1) {
                Entity e = player.m_284548_().m_6815_(targetEntityId);
                // Within the steal, copy and give abilities' reach (20 blocks), measured from the eyes as they pick the target.
                if (e instanceof LivingEntity le && le.m_20191_().m_272282_(player.m_20299_(1.0F)) <= 400.0D) target = le;
            }

            switch (mode) {
                case MANAGE:
                    // Removes the power without checking that the sender had it, then frees its
                    // slot.
                    SuperpowerUtil.removeSuperpower(player, powerId);
                    clearPowerSlotNbt(player, powerId);
                    break;
                case COPY:
                    if (target != null && SuperpowerUtil.hasSuperpower(target, powerId)) {
                        // A free slot is required. With every slot filled, nothing changes for
                        // either side.
                        int slot = getFirstEmptySlot(player);
                        if (slot != -1) {
                            SuperpowerUtil.addSuperpower(player, powerId);
                            player.getPersistentData().m_128359_("PowerSlot_" + slot, powerId.toString());
                        }
                    }
                    break;
                case STEAL:
                    if (target != null && SuperpowerUtil.hasSuperpower(target, powerId)) {
                        int slot = getFirstEmptySlot(player);
                        if (slot != -1) {
                            SuperpowerUtil.removeSuperpower(target, powerId);
                            // Only a player target has slot data to clear. Other living entities
                            // just lose the power.
                            if (target instanceof ServerPlayer sp) {
                                clearPowerSlotNbt(sp, powerId);
                            }
                            SuperpowerUtil.addSuperpower(player, powerId);
                            player.getPersistentData().m_128359_("PowerSlot_" + slot, powerId.toString());
                        }
                    }
                    break;
                case GIVE:
                    // No slot is written for the receiver, even if it is a player.
                    if (target != null && SuperpowerUtil.hasSuperpower(player, powerId)) {
                        SuperpowerUtil.removeSuperpower(player, powerId);
                        clearPowerSlotNbt(player, powerId);
                        SuperpowerUtil.addSuperpower(target, powerId);
                    }
                    break;
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void clearPowerSlotNbt(ServerPlayer player, ResourceLocation powerId) {
        CompoundTag pData = player.getPersistentData();
        // Scans a fixed 15 slots, whatever the sender's limit is, and frees only the first slot
        // holding this power.
        for (int i = 0; i < 15; i++) {
            if (powerId.toString().equals(pData.m_128461_("PowerSlot_" + i))) {
                pData.m_128359_("PowerSlot_" + i, "empty");
                break;
            }
        }
    }

    private static int getFirstEmptySlot(ServerPlayer player) {
        int maxSlots = getMaxSlots(player);
        CompoundTag pData = player.getPersistentData();
        for (int i = 0; i < maxSlots; i++) {
            String s = pData.m_128461_("PowerSlot_" + i);
            // Both an empty string and "empty" count as free. For example, with a limit of 3 and
            // slots 0 and 1 filled, this returns 2, and it returns -1 once all three are filled.
            if (s.isEmpty() || s.equals("empty")) return i;
        }
        return -1;
    }

    private static int getMaxSlots(ServerPlayer player) {
        String objName = player.getPersistentData().m_128461_("Config_Scoreboard_Name");
        // Without a configured objective name, "PowerSlots" is used. A missing objective or any
        // exception falls back to 3 slots.
        if (objName.isEmpty()) objName = "PowerSlots";
        try {
            Objective obj = player.m_36329_().m_83477_(objName);
            return obj == null ? 3 : player.m_36329_().m_83471_(player.m_6302_(), obj).m_83400_();
        } catch (Exception e) {
            return 3;
        }
    }
}
