/*
 * Pushes scoreboard values to the client for text overlay abilities, sending a packet only when a
 * watched objective's score differs from the value last cached for that player. At the end of each
 * server player's tick, on every tenth tick by the player's own tick count, it reads the enabled
 * TEXT_OVERLAY entries. For each entry with SHOW_SCOREBOARD on, it compares the player's current
 * score with SCORE_CACHE. updateCacheManually writes into the same cache, so the next poll sends
 * nothing unless the score differs from the value recorded there.
 */
package net.jalsanex.corewithstuff.events;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityUtil;
import net.jalsanex.corewithstuff.ability.CWSAbilities;
import net.jalsanex.corewithstuff.ability.TextOverlayAbility;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncOverlayScorePacket;

public class ScoreboardSyncEvent {

    // Inner maps are regular HashMaps, but the keys (ServerPlayers) are wrapped in WeakHashMap.
    // When a player disconnects, their reference is gone, and the GC wipes their score data automatically.
    private static final Map<ServerPlayer, Map<String, Integer>> SCORE_CACHE = new WeakHashMap<>();

    public static void updateCacheManually(ServerPlayer player, String objective, int newScore) {
        SCORE_CACHE.computeIfAbsent(player, p -> new HashMap<>()).put(objective, newScore);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player.m_9236_().m_5776_() || event.phase != TickEvent.Phase.END) return;

        ServerPlayer player = (ServerPlayer) event.player;

        // Scoreboard and text overlays are only checked every 10 ticks (0.5 seconds).
        if (player.f_19797_ % 10 != 0) return;

        Collection<AbilityInstance> entries = AbilityUtil.getEnabledEntries(player, CWSAbilities.TEXT_OVERLAY.get());
        if (entries.isEmpty()) return;

        Scoreboard scoreboard = player.m_36329_();
        // Each player's inner map is created on the first poll that finds at least one enabled
        // overlay.
        Map<String, Integer> playerCache = SCORE_CACHE.computeIfAbsent(player, p -> new HashMap<>());

        for (AbilityInstance entry : entries) {
            boolean showScore = entry.getProperty(TextOverlayAbility.SHOW_SCOREBOARD);
            String scoreObjName = entry.getProperty(TextOverlayAbility.SCOREBOARD_OBJ);

            // Entries with the flag off, or with a null or empty objective name, are skipped.
            if (!showScore || scoreObjName == null || scoreObjName.isEmpty()) continue;

            // When the named objective doesn't exist, nothing is sent and the cache is not
            // touched.
            Objective obj = scoreboard.m_83477_(scoreObjName);
            if (obj != null) {
                Score score = scoreboard.m_83471_(player.m_6302_(), obj);
                int currentScore = score.m_83400_();

                // Integer.MIN_VALUE marks "never sent", so the first poll sends a score of 0 at
                // once. A score that really is MIN_VALUE is never sent for an uncached objective.
                int lastScore = playerCache.getOrDefault(scoreObjName, Integer.MIN_VALUE);

                if (lastScore != currentScore) {
                    playerCache.put(scoreObjName, currentScore);
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncOverlayScorePacket(scoreObjName, currentScore));
                }
            }
        }
    }
}
