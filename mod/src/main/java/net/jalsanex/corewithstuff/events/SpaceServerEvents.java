/*
 * Randomly spawns a meteor near a random player in any level whose dimension key path is "space",
 * then sends a MeteorSpawnPacket to every client in that dimension. On each end-phase tick of such
 * a level, one random roll against METEOR_SPAWN_CHANCE decides whether to try a spawn. A player is
 * picked from that level to anchor the position, and the meteor is placed before it is added to
 * the world.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.entity.MeteorEntity;
import net.jalsanex.corewithstuff.network.MeteorSpawnPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.registry.ModEntities;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpaceServerEvents {

    private static final int METEOR_SPAWN_CHANCE = 7000; // 1 in 7000 chance per level tick
    // --- DEBUG MODE flag ---
    private static final boolean DEBUG_DIMENSION = true;
    // ----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_) return;

        ServerLevel level = (ServerLevel) event.level;

        // Match the path of the dimension key
        if (!level.m_46472_().m_135782_().m_135815_().equals("space")) return;

        // Roll the random number generator
        if (level.f_46441_.m_188503_(METEOR_SPAWN_CHANCE) != 0) return;

        // The roll happens before this check, so empty levels still use up random draws but spawn
        // nothing.
        if (level.m_6907_().isEmpty()) return;

        System.out.println("[Meteor DEBUG] Attempting meteor spawn in dimension: " + level.m_46472_().m_135782_());

        // A random index into this level's player list picks whose position anchors the spawn.
        ServerPlayer player = level.m_6907_().get(level.f_46441_.m_188503_(level.m_6907_().size()));
        MeteorEntity meteor = ModEntities.METEOR.get().m_20615_(level);

        if (meteor == null) {
            System.out.println("[Meteor DEBUG] create() returned null — check entity registration!");
            return;
        }

        // Spawn meteor high above the player
        double spawnX = player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 200;
        // The base height is 150 above the player plus up to 50 more; a draw of 0.5 puts it 175
        // above. For X and Z, a draw of 0.75 shifts the meteor by 50 blocks and a draw of 0.5
        // doesn't shift it.
        double spawnY = player.m_20186_() + 150 + level.f_46441_.m_188500_() * 50;
        double spawnZ = player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 200;

        // The position is set before the meteor is added, so it enters the world at the spawn
        // point.
        meteor.m_6034_(spawnX, spawnY, spawnZ);

        // Add the meteor to the server world.
        level.m_7967_(meteor);

        // Tell all players in this dimension about the meteor.
        PacketHandler.INSTANCE.send(PacketDistributor.DIMENSION.with(() -> level.m_46472_()), new MeteorSpawnPacket(meteor));

        System.out.println("[Meteor DEBUG] Spawned meteor at " + spawnX + " " + spawnY + " " + spawnZ + " with motion " + meteor.m_20184_());
    }
}
