// Stand-in for Minecraft's AbstractClientPlayer: only the members corewithstuff calls.
package net.minecraft.client.player;

public class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public AbstractClientPlayer(net.minecraft.client.multiplayer.ClientLevel level, com.mojang.authlib.GameProfile profile) {
        super(level, net.minecraft.core.BlockPos.f_121853_, 0.0F, profile);
    }

    /**
     * Always the id's default skin, where the game uses any loaded skin.
     */
    public net.minecraft.resources.ResourceLocation m_108560_() { return net.minecraft.client.resources.DefaultPlayerSkin.m_118627_(m_20148_()); }
}
