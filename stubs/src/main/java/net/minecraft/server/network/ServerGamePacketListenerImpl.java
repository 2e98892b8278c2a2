// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members corewithstuff calls.
package net.minecraft.server.network;

import java.util.Set;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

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

    /**
     * Moves the player; its client is sent the new place (the player-position packet), where each value named relative is
     * sent as the change from the player's value before, which the client adds to its own.
     */
    public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        double dx = relative.contains(RelativeMovement.X) ? f_9743_.m_20185_() : 0.0D, dy = relative.contains(RelativeMovement.Y) ? f_9743_.m_20186_() : 0.0D;
        double dz = relative.contains(RelativeMovement.Z) ? f_9743_.m_20189_() : 0.0D;
        float dYRot = relative.contains(RelativeMovement.Y_ROT) ? f_9743_.m_146908_() : 0.0F, dXRot = relative.contains(RelativeMovement.X_ROT) ? f_9743_.m_146909_() : 0.0F;
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        standin.IntegratedClient.teleport(f_9743_, x - dx, y - dy, z - dz, yRot - dYRot, xRot - dXRot, relative);
    }
}
