// Stand-in for Minecraft's LocalPlayer: only the members corewithstuff calls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, com.mojang.authlib.GameProfile profile) {
        super(level, profile);
    }

    public net.minecraft.client.player.Input f_108618_ = new net.minecraft.client.player.Input();

    @Override
    public boolean m_7578_() { return true; }

    /** The text reaches the HUD (the action bar or chat); the host records it with the messages the player was sent. */
    @Override
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        if (standin.Sides.localPlayer != null) standin.Sides.localPlayer.received().add(message.getString());
    }

    /** Sends the container-close packet (the server's player closes its menu before the server's next tick), then closes the menu here and the screen. */
    @Override
    public void m_6915_() {
        standin.IntegratedClient.closeContainer(this);
        super.m_6915_();
        net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
    }

    /** Asks the server to respawn this dead player (the PERFORM_RESPAWN client command). */
    public void m_7583_() { standin.IntegratedClient.sendRespawn(); }

    private int permissionLevel;

    /** The op level the server tells the client its player has. */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    @Override
    protected int getPermissionLevel() { return permissionLevel; }

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /**
     * A new listener for each player here; the game hands its player the client's connection.
     */
    public final net.minecraft.client.multiplayer.ClientPacketListener f_108617_ = new net.minecraft.client.multiplayer.ClientPacketListener();
}
