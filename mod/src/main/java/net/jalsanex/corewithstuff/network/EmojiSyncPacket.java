/*
 * Carries a named emoji image as raw bytes to the client. The name is written as a string and the
 * image as a byte array, and both are read back in that order. On receipt the work is queued to
 * the main thread and run only on the client distribution, where handleEmojiSync gets the name and
 * the bytes.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class EmojiSyncPacket {

    private final String emojiName;
    private final byte[] imageData;

    public EmojiSyncPacket(String emojiName, byte[] imageData) {
        this.emojiName = emojiName;
        this.imageData = imageData;
    }

    public EmojiSyncPacket(FriendlyByteBuf buf) {
        this.emojiName = buf.m_130277_();
        this.imageData = buf.m_130052_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(emojiName);
        buf.m_130087_(imageData);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The fields are copied into final locals so that the nested client lambda captures these
        // two values and not the packet itself.
        final String n = emojiName;
        final byte[] d = imageData;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleEmojiSync(n, d)));
        ctx.get().setPacketHandled(true);
    }
}
