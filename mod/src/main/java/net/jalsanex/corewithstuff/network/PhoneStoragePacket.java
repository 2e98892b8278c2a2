/*
 * Lets a client save phone data onto a phone item in the sender's inventory. The packet carries a
 * phone id and an NBT compound. On the server, handle finds the first inventory stack whose item
 * is a QuiziaItem with that id and stores sanitize's filtered copy of the compound under
 * QuiziaData. Only keys in ALLOWED, with capped sizes, are written.
 */
package net.jalsanex.corewithstuff.network;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.item.QuiziaItem;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

public class PhoneStoragePacket {
    /**
     * List of the top-level keys that sanitize copies; every other key in the incoming compound is
     * discarded.
     */
    private static final Set<String> ALLOWED = Set.of(
            "Contacts", "Messages", "Calls", "Blocks", "Waypoints", "HomeLayoutV2",
            "Dnd", "ShareLocation", "CameraDevice");

    private final String phoneId;
    private final CompoundTag data;

    public PhoneStoragePacket(String phoneId, CompoundTag data) {
        this.phoneId = phoneId == null ? "" : phoneId;
        this.data = data == null ? new CompoundTag() : data;
    }

    public PhoneStoragePacket(FriendlyByteBuf buf) {
        this.phoneId = buf.m_130136_(64);
        CompoundTag read = buf.m_130260_();
        this.data = read == null ? new CompoundTag() : read;
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130072_(phoneId, 64);
        buf.m_130079_(data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            var player = ctx.get().getSender();
            // A blank id is ignored. The loop stops at the first matching stack, and if no stack
            // matches, nothing is stored.
            if (player == null || phoneId.isBlank()) return;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!(stack.m_41720_() instanceof QuiziaItem) || !phoneId.equals(QuiziaPhoneIdentity.id(stack))) continue;
                stack.m_41784_().m_128365_("QuiziaData", sanitize(data));
                player.m_150109_().m_6596_();
                return;
            }
        });
        ctx.get().setPacketHandled(true);
    }

    // Tag type ids: 1 = byte, 8 = string, 9 = list, 10 = compound
    private static CompoundTag sanitize(CompoundTag input) {
        CompoundTag output = new CompoundTag();
        for (String key : ALLOWED) {
            // Dnd and ShareLocation are copied as booleans, and CameraDevice text is cut to its
            // first 160 characters. If a type check fails, the key falls through to the list
            // handling below, where the default maximum of 0 stores an empty list.
            if (("Dnd".equals(key) || "ShareLocation".equals(key)) && input.m_128425_(key, 1)) {
                output.m_128379_(key, input.m_128471_(key));
                continue;
            }
            if ("CameraDevice".equals(key) && input.m_128425_(key, 8)) {
                output.m_128359_(key, input.m_128461_(key).substring(0, Math.min(160, input.m_128461_(key).length())));
                continue;
            }
            if (!input.m_128425_(key, 9)) continue;
            // Each list keeps at most this many entries, for example 1000 for Messages and 32 for
            // HomeLayoutV2.
            int maximum = switch (key) {
                case "Contacts", "Blocks" -> 200;
                case "Messages" -> 1000;
                case "Calls", "Waypoints" -> 100;
                case "HomeLayoutV2" -> 32;
                default -> 0;
            };
            output.m_128365_(key, trim(input.m_128437_(key, 10), maximum));
        }
        return output;
    }

    private static ListTag trim(ListTag source, int maximum) {
        ListTag result = new ListTag();
        // Keeps the last maximum entries: a 1200-entry Messages list starts at index 200 and keeps
        // entries 200..1199. With maximum 0, start equals size and the result is empty. Elements
        // that are not compounds are skipped.
        int start = Math.max(0, source.size() - maximum);
        for (int i = start; i < source.size(); i++) {
            Tag tag = source.get(i);
            if (tag instanceof CompoundTag compound) result.add(compound.m_6426_());
        }
        return result;
    }
}
