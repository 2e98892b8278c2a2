/*
 * Sends a player's scores from server to client for every scoreboard objective named by an ability
 * node; ClientPacketHandlers.handleCachedScoresSync takes them on arrival. syncScoresFor collects
 * the objectives, reads the player's score for each one that exists, and sends the map to that
 * player alone. encode and the buffer constructor carry the map as a count followed by name and
 * value pairs. handle queues the client call on the main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;
import net.jalsanex.corewithstuff.gui.ability.AbilityManager;
import net.jalsanex.corewithstuff.gui.ability.AbilityNode;

public class SyncCachedScoresPacket {
    private final Map<String, Integer> scores;

    public SyncCachedScoresPacket(Map<String, Integer> scores) {
        this.scores = scores;
    }

    /**
     * The count written by encode bounds the loop, so a count of zero yields an empty map. Each
     * entry is read as a name and then an int, matching encode, into a newly built map.
     */
    public SyncCachedScoresPacket(FriendlyByteBuf buf) {
        this.scores = new HashMap<>();
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            this.scores.put(buf.m_130277_(), buf.readInt());
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(scores.size());
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.writeInt(entry.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final Map<String, Integer> s = this.scores;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> 
            () -> ClientPacketHandlers.handleCachedScoresSync(s)
        ));
        ctx.get().setPacketHandled(true);
    }

    public static void syncScoresFor(ServerPlayer player) {
        Scoreboard scoreboard = player.m_36329_();
        Map<String, Integer> playerScores = new HashMap<>();
        
        // A set is used so that an objective shared by several nodes is looked up only once. Null
        // and empty objective names are skipped.
        Set<String> neededObjectives = new HashSet<>();
        for (AbilityNode node : AbilityManager.ALL_NODES.values()) {
            if (node.scoreboardObjective != null && !node.scoreboardObjective.isEmpty()) {
                neededObjectives.add(node.scoreboardObjective);
            }
        }

        for (String objName : neededObjectives) {
            Objective objective = scoreboard.m_83477_(objName);
            // Objectives that this scoreboard does not have are left out of the map, so the client
            // receives no entry for them.
            if (objective != null) {
                int score = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
                playerScores.put(objName, score);
            }
        }
        
        // The packet goes only to this player, not to everyone online.
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncCachedScoresPacket(playerScores));
    }
}
