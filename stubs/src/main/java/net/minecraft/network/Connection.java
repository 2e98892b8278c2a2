// Stand-in for Minecraft's Connection: only the members corewithstuff calls (an in-process link to one player's client).
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private final ServerPlayer player;

    public Connection(ServerPlayer player) { this.player = player; }

    /** The player at the other end. */
    public ServerPlayer player() { return player; }
}
