// Stand-in for Minecraft's ClientPacketListener: only the members corewithstuff calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's connection: the commands it sends (the server runs them) and the levels the server has. */
public class ClientPacketListener {
    private final Set<ResourceKey<Level>> levels = new LinkedHashSet<>();

    public void m_246623_(String command) { standin.IntegratedClient.sendCommand(command); }

    /**
     * Nothing fills this set here; the game fills it from the login packet.
     */
    public Set<ResourceKey<Level>> m_105151_() { return levels; }

    /** The tab list: on the integrated client, the players of the server it plays on. */
    public java.util.Collection<PlayerInfo> m_105142_() {
        List<PlayerInfo> infos = new ArrayList<>();
        if (standin.Sides.server != null) {
            for (net.minecraft.server.level.ServerPlayer player : standin.Sides.server.m_6846_().m_11314_()) infos.add(new PlayerInfo(player.m_36316_()));
        }
        return infos;
    }

    public PlayerInfo m_104949_(java.util.UUID id) {
        for (PlayerInfo info : m_105142_()) if (info.m_105312_().getId().equals(id)) return info;
        return null;
    }
}
