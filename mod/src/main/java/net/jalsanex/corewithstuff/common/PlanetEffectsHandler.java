package net.jalsanex.corewithstuff.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlanetEffectsHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().m_5776_()) {
            Player player = event.player;

            // Run only once every second to save performance
            if (player.f_19797_ % 20 == 0) {
                ResourceLocation currentDimension = player.m_9236_().m_46472_().m_135782_();

                // Thermal gear or a running thermal field (ThermalTimeout) protects, as in SpaceEnvironmentEvents.
                if (PlanetManager.SERVER_BURNING.getOrDefault(currentDimension, false)
                        && !SpaceEnvironmentEvents.isImmune(player, SpaceEnvironmentEvents.THERMAL_GEAR, SpaceEnvironmentEvents.THERMAL_GEAR_SINGULAR)
                        && player.m_9236_().m_46467_() >= player.getPersistentData().m_128454_("ThermalTimeout")) {
                    // Re-apply 3 seconds of fire so it burns continuously
                    player.m_20254_(3);
                }
            }
        }
    }
}
