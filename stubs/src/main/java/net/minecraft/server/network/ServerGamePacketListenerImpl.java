// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members corewithstuff calls.
package net.minecraft.server.network;

import java.util.Set;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
    }

    /** Vanilla packets: the client stand-in draws nothing, so they are dropped. */
    public void m_9829_(net.minecraft.network.protocol.Packet<?> packet) { }

    /** Moves the player; its client is sent the new place (the player-position packet). */
    public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<?> relative) {
        // Ignores relative, which in Minecraft makes those coordinates offsets.
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        standin.IntegratedClient.teleport(f_9743_);
    }
}
