// Stand-in for Minecraft's LocalPlayer: only the members corewithstuff calls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, com.mojang.authlib.GameProfile profile) {
        super(level, profile);
    }

    public net.minecraft.client.player.Input f_108618_ = new net.minecraft.client.player.Input();

    @Override
    public boolean m_7578_() { return true; }

    public final net.minecraft.client.multiplayer.ClientPacketListener f_108617_ = new net.minecraft.client.multiplayer.ClientPacketListener();
}
