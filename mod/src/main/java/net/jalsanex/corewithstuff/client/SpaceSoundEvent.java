/*
 * Silences sounds in dimensions that PlanetManager's client oxygen map marks false. Only music,
 * master and voice sources get through, along with sounds within 7.5 blocks of the player's stored
 * generator while the player is flagged as inside an oxygen field. listenerHasAir applies the same
 * two checks to the player's own position.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.common.PlanetManager;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SpaceSoundEvent {

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // Without a player, a level or a sound there is nothing to test, so the sound plays
        // unchanged.
        if (player == null || mc.f_91073_ == null || event.getSound() == null) return;

        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();

        // Dimensions missing from the map, or mapped to true, keep all their sounds.
        if (PlanetManager.CLIENT_OXYGEN.containsKey(currentDim) && !PlanetManager.CLIENT_OXYGEN.get(currentDim)) {

            SoundSource source = event.getSound().m_8070_();
            if (source == SoundSource.MUSIC || source == SoundSource.MASTER || source == SoundSource.VOICE) return;

            boolean canHear = false;


            // Outside an oxygen field, canHear stays false, so only the exempt sources above are
            // heard.
            boolean hasOxygen = player.getPersistentData().m_128471_("InOxygenField");


            if (hasOxygen) {
                canHear = nearGenerator(player, event.getSound().m_7772_(), event.getSound().m_7780_(), event.getSound().m_7778_());
            }
            // Setting the sound to null drops it, so it does not play.
            if (!canHear) event.setSound(null);
        }
    }

    /** The same oxygen test for the listener itself: in an oxygen field, near its generator. */
    public static boolean listenerHasAir(LocalPlayer player) {
        return player.getPersistentData().m_128471_("InOxygenField")
                && nearGenerator(player, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static boolean nearGenerator(Player player, double x, double y, double z) {
        int genX = player.getPersistentData().m_128451_("OxygenGenX");
        int genY = player.getPersistentData().m_128451_("OxygenGenY");
        int genZ = player.getPersistentData().m_128451_("OxygenGenZ");

        double dx = (genX + 0.5) - x;
        double dy = (genY + 0.5) - y;
        double dz = (genZ + 0.5) - z;

        // 56.25 is 7.5 squared, measured from the centre of the generator block. A generator at
        // (0, 64, 0) and a sound at (7, 64.5, 0) give 6.5² + 0² + 0.5² = 42.5, so that sound is
        // heard.
        return (dx * dx) + (dy * dy) + (dz * dz) <= 56.25;
    }
}
