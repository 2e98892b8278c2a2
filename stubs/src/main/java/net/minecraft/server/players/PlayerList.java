// Stand-in for Minecraft's PlayerList: only the members corewithstuff calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The players' saved data by UUID (the world's player data files). */
    private final java.util.Map<UUID, net.minecraft.nbt.CompoundTag> saved = new java.util.HashMap<>();

    /** The ops list: each operator's level, by profile id. */
    private final java.util.Map<UUID, Integer> ops = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer m_7873_() { return server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Sends a system message to every player. */
    public void m_240416_(Component message, boolean actionBar) {
        for (ServerPlayer p : players) {
            if (actionBar) p.m_5661_(message, true); else p.m_213846_(message);
        }
    }

    /**
     * Places a player who logs in: its saved data (from its last log-out) loaded, into the list, its tab list name asked (the
     * player-info packet), then its level, then Forge's PlayerLoggedInEvent.
     */
    public void m_11261_(net.minecraft.network.Connection connection, ServerPlayer player) {
        if (saved.containsKey(player.m_20148_())) player.m_20258_(saved.get(player.m_20148_()));
        players.add(player);
        player.m_8957_();
        player.m_284548_().addPlayer(player);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Respawns the player (keepEverything: leaving the End, not a death): a new player for the same profile (so the same op level) and entity id,
     *  Forge's Clone event from the old one, then the new one joins the overworld and the list in the old one's stead (the local player's client follows it). */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_9236_().removeEntity(old);
        // Always the overworld here; Minecraft uses the player's respawn dimension.
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        player.m_20234_(old.m_19879_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(player, old, !keepEverything));
        player.m_284548_().addPlayer(player);
        players.add(player);
        standin.IntegratedClient.respawn(old, player);
        return player;
    }

    /** The profile's operator level (0: not an operator). */
    public int opLevel(com.mojang.authlib.GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    /**
     * Kept only in memory here; Minecraft saves its ops list to ops.json.
     */
    public void setOpLevel(com.mojang.authlib.GameProfile profile, int level) { ops.put(profile.getId(), level); }

    /** Adds a player that has logged in. */
    public void add(ServerPlayer player) { players.add(player); }

    /** A player logs out: Forge's PlayerLoggedOutEvent, its data is saved (the world's player data), then it leaves the list and is removed from its level. */
    public void remove(ServerPlayer player) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        // Kept only in memory here; Minecraft writes the world's player data files, so data
        // survives a restart.
        saved.put(player.m_20148_(), player.m_20240_(new net.minecraft.nbt.CompoundTag()));
        players.remove(player);
        player.m_146870_();
    }
}
