// Stand-in for Minecraft's PlayerInfo: only the members corewithstuff calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private final com.mojang.authlib.GameProfile profile;

    public PlayerInfo(com.mojang.authlib.GameProfile profile) { this.profile = profile; }

    public com.mojang.authlib.GameProfile m_105312_() { return profile; }

    /** No skin service here: the default skin of the profile's id. */
    public net.minecraft.resources.ResourceLocation m_105337_() { return net.minecraft.client.resources.DefaultPlayerSkin.m_118627_(profile.getId()); }
}
