/*
 * Places one black hole per server level and sends its position to players when they enter a
 * dimension whose path is "space". The base position comes from a Random seeded with
 * level.m_7328_(), so the same value always gives the same position. A per-dimension
 * BlackHoleOverride from CosmicManager may then be laid over that base. Only the resulting x, y
 * and z are sent to the joining player.
 */
package net.jalsanex.corewithstuff.server;

import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleConstants;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleDefinition;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleOverride;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncAnomalyPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AnomalyManager {

    public static double[] getAnomalyCoords(ServerLevel level) {
        // Seeding with m_7328_() + 999 makes the result repeatable; the three nextDouble draws
        // must stay in x, y, z order, or every position changes.
        Random rand = new Random(level.m_7328_() + 999L);
        // x and z fall in [5,000,000, 5,500,000), and y falls in [-500, 500).
        double x = 5000000.0 + (rand.nextDouble() * 500000.0);
        double y = -500.0 + (rand.nextDouble() * 1000.0);
        double z = 5000000.0 + (rand.nextDouble() * 500000.0);
        return new double[]{x, y, z};
    }

    /**
     * The black hole of this level: the seeded anomaly position at the default scale, with the
     * black hole authored for the dimension (cws_black_holes, Space Studio) laid over it.
     */
    public static BlackHoleDefinition getAnomaly(ServerLevel level) {
        double[] coords = getAnomalyCoords(level);
        // The (int) cast keeps only the low 32 bits of m_7328_().
        BlackHoleDefinition base = new BlackHoleDefinition(coords[0], coords[1], coords[2],
                BlackHoleConstants.DEFAULT_VISUAL_SCALE, 0.0F, 0.0F, 0.0F, 1.0F, (int) level.m_7328_(), 0xFFFFB35C);
        // The override is looked up by the level's m_46472_().m_135782_() id; with no override,
        // the seeded base is returned unchanged.
        BlackHoleOverride override = CosmicManager.blackHoleFor(level.m_46472_().m_135782_());
        return override != null ? override.applyTo(base) : base;
    }

    @SubscribeEvent
    public static void onPlayerJoinLevel(EntityJoinLevelEvent event) {
        // Continues only when m_5776_() is false and the entity is a ServerPlayer; the ServerLevel
        // cast below relies on this check.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel lvl = (ServerLevel) event.getLevel();
        // Only the path is compared, so a dimension named "space" in any namespace matches.
        if (lvl.m_46472_().m_135782_().m_135815_().equals("space")) {

            BlackHoleDefinition hole = getAnomaly(lvl);

            // The packet carries only the coordinates; scale, color and the other definition
            // fields are not sent.
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncAnomalyPacket(hole.x, hole.y, hole.z));
        }
    }
}
