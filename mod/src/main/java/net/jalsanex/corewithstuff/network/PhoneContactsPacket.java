package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.item.QuiziaItem;

/**
 * Sent by the contacts screen with {"Contacts":[{ign,name}]}: the list is stored as the held
 * phone's "PhoneContacts" tag, where the contacts and incoming-call screens read it.
 */
public class PhoneContactsPacket {
    private final CompoundTag data;

    public PhoneContactsPacket(CompoundTag data) {
        this.data = data;
    }

    public PhoneContactsPacket(FriendlyByteBuf buf) {
        this.data = buf.m_130260_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130079_(this.data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet that carries no tag changes nothing.
            if (player == null || data == null) return;

            ItemStack mainHand = player.m_21205_();
            if (mainHand.m_41720_() instanceof QuiziaItem) {
                // 10 is the NBT compound tag type, so the list is read as compound entries; the
                // stored contacts are replaced, not merged.
                mainHand.m_41784_().m_128365_("PhoneContacts", data.m_128437_("Contacts", 10));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
