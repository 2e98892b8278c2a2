/*
 * Keeps a server-wide set of active flag names and sends a copy of it to clients. Once the server
 * has started, and on each datapack sync, updateFlags replaces the set's contents with the strings
 * from server.m_129891_().m_10523_(). The sync handler then sends the new copy either to the one
 * player the event names or to every player. hasFlag reads the same static set.
 */
package net.jalsanex.corewithstuff.feature;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncFeatureFlagsPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FeatureFlagManager {
    public static final Set<String> ACTIVE_FLAGS = new HashSet<>();

    public static boolean hasFlag(String flagId) {
        // A null or empty id counts as present, so content with no flag is never gated; any other
        // id must be in the last set loaded.
        return flagId == null || flagId.isEmpty() || ACTIVE_FLAGS.contains(flagId);
    }

    public static void updateFlags(MinecraftServer server) {
        // Clearing first makes the set match the current list exactly, so a name that is gone
        // since the last load stops counting.
        ACTIVE_FLAGS.clear();
        ACTIVE_FLAGS.addAll(server.m_129891_().m_10523_());
        System.out.println("[CoreWithStuff] Currently Active Datapacks / Flags: " + ACTIVE_FLAGS);
    }

    @SubscribeEvent
    public static void onServerStart(ServerStartedEvent event) {
        updateFlags(event.getServer());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // The server is reached through the event's player list, and the flags are refreshed
        // before the packet is built.
        updateFlags(event.getPlayerList().m_7873_());

        // The packet gets its own HashSet, so a later updateFlags that clears the shared set does
        // not change what this packet carries.
        SyncFeatureFlagsPacket packet = new SyncFeatureFlagsPacket(new HashSet<>(ACTIVE_FLAGS));

        if (event.getPlayer() != null) {
            // If a specific player joined or reloaded, only sync to them
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(event::getPlayer), packet);
        } else {
            // If it's a global datapack reload (like /reload command), sync to everyone
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        }
    }
}
