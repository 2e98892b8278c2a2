/*
 * After each client tick, spawns falling neon-green drops around the player into
 * AuraVisualEvents.ACTIVE_PARTICLES. This happens only while a level and a player exist, m_91104_
 * is false, and the current dimension is flagged in PlanetManager.CLIENT_ACID_RAIN. The drop count
 * follows the particle setting.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;
import net.jalsanex.corewithstuff.common.PlanetManager;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AcidStormVisuals {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so drops are spawned once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;

        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();

        // Dimensions missing from the map default to false and get no acid rain.
        if (PlanetManager.CLIENT_ACID_RAIN.getOrDefault(currentDim, false)) {
            Player player = mc.f_91074_;
            RandomSource rand = player.m_217043_();

            // Grafik Ayarları
            int particleCount = 60;
            // 60 drops at the full setting, 20 when decreased and 5 at minimal; MINIMAL is checked
            // last and overrides.
            if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.DECREASED) particleCount = 20;
            if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) particleCount = 5;

            for (int i = 0; i < particleCount; i++) {
                // rand is in [0,1), so each offset falls in [-24,24), covering a 48-block square
                // around the player.
                double x = player.m_20185_() + (rand.m_188500_() * 48.0 - 24.0);
                double z = player.m_20189_() + (rand.m_188500_() * 48.0 - 24.0);

                int surfaceY = mc.f_91073_.m_6924_(Heightmap.Types.WORLD_SURFACE, (int)x, (int)z);
                // Starts 5 to 25 blocks above the higher of the player's feet and the surface; for
                // example, with feet at 64 and surface 70, y lands in [75,95).
                double y = Math.max(player.m_20186_(), surfaceY) + 5.0 + (rand.m_188500_() * 20.0);

                BlockPos spawnPos = BlockPos.m_274561_(x, y, z);
                // Sadece gökyüzünü gören noktalarda damla oluştur
                if (mc.f_91073_.m_45527_(spawnPos)) {

                    int acidColor = 0x39FF14; // Neon asit yeşili
                    float dropSize = 0.15f + (rand.m_188501_() * 0.1f);
                    // Drops live 40 to 59 ticks.
                    int maxAge = 40 + rand.m_188503_(20);

                    AuraVisualEvents.ACTIVE_PARTICLES.add(new AuraVisualEvents.CustomParticle(
                            "rain", "circle",
                            x, y, z,
                            0, -0.2, 0, // Hız
                            acidColor, // Neon Yeşil
                            dropSize,  // Boyut
                            maxAge     // Ömür
                    ));
                }
            }
        }
    }
}
