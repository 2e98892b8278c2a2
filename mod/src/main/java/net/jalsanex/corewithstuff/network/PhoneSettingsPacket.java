/*
 * Sends phone settings from a client to the server, which writes them into the tag of the sender's
 * main-hand QuiziaItem stack. The buffer constructor reads the four values in the order toBytes
 * writes them.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.item.QuiziaItem;

public class PhoneSettingsPacket {
    public final boolean useSystemTime;
    public final int wallpaperTheme;
    public final int lockType;
    public final String savedPassword;

    public PhoneSettingsPacket(boolean useSystemTime, int wallpaperTheme, int lockType, String savedPassword) {
        this.useSystemTime = useSystemTime;
        this.wallpaperTheme = wallpaperTheme;
        this.lockType = lockType;
        // A null password is stored as an empty string, so toBytes always has a string to write.
        this.savedPassword = (savedPassword == null) ? "" : savedPassword;
    }

    public PhoneSettingsPacket(FriendlyByteBuf buffer) {
        this.useSystemTime = buffer.readBoolean(); 
        this.wallpaperTheme = buffer.readInt(); 
        this.lockType = buffer.readInt(); 
        this.savedPassword = buffer.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(useSystemTime); 
        buffer.writeInt(wallpaperTheme); 
        buffer.writeInt(lockType); 
        buffer.m_130070_(savedPassword);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender(); 
            if (player == null) return;
            
            ItemStack mainHand = player.m_21205_();
            
            if (mainHand.m_41720_() instanceof QuiziaItem) {
                // A stack already at lock type 1 accepts changes only from the player whose
                // m_20149_ string matches the stored OwnerUUID. From anyone else, the whole packet
                // is dropped.
                if (mainHand.m_41784_().m_128451_("LockType") == 1 && !mainHand.m_41784_().m_128461_("OwnerUUID").equals(player.m_20149_())) return;
                mainHand.m_41784_().m_128379_("UseSystemTime", this.useSystemTime);
                mainHand.m_41784_().m_128405_("Wallpaper", this.wallpaperTheme);
                mainHand.m_41784_().m_128405_("LockType", this.lockType); 
                mainHand.m_41784_().m_128359_("PhonePassword", this.savedPassword);
                
                // OwnerUUID is set only when the new lock type is 1. Switching to another type
                // leaves any earlier OwnerUUID in the tag.
                if (this.lockType == 1) {
                    mainHand.m_41784_().m_128359_("OwnerUUID", player.m_20149_());
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
