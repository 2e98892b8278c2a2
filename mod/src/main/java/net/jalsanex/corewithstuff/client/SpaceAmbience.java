/*
 * Plays ambient tracks in dimensions that PlanetManager marks as airless, one at a time with
 * random pauses between them. Each end-of-tick counts down a static cooldown. At zero, a track
 * chosen by pick() plays at the player's position and the next wait is set from that track's
 * length.
 */
package net.jalsanex.corewithstuff.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.registry.ModSounds;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SpaceAmbience {
    /**
     * Each entry is the length in ticks of one track, and the index picks the track from beds();
     * one entry per bed, space_music last.
     */
    private static final int[] LENGTH_TICKS = {1040, 1120, 960, 1200};
    private static final int GAP_MIN_TICKS = 18 * 20, GAP_MAX_TICKS = 55 * 20;
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static int cooldown = GAP_MIN_TICKS, lastIndex = -1;

    private SpaceAmbience() {}

    private static List<RegistryObject<SoundEvent>> beds() {
        return List.of(ModSounds.SPACE_DRIFT, ModSounds.SPACE_HOLLOW, ModSounds.SPACE_DISTANT, ModSounds.SPACE_MUSIC);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.m_91104_()) return;
        // Leaving such a dimension resets the cooldown, so the first track after arriving waits 18
        // seconds; a paused game or a listener without air only freezes the countdown.
        if (!isSpaceDimension(mc.f_91073_.m_46472_().m_135782_())) { cooldown = GAP_MIN_TICKS; return; }
        if (!SpaceSoundEvent.listenerHasAir(player)) return;
        if (--cooldown > 0) return;
        int index = pick(); lastIndex = index;
        mc.m_91106_().m_120367_(new SimpleSoundInstance(beds().get(index).get(), SoundSource.AMBIENT,
                1.0F, 1.0F, RANDOM, player.m_20185_(), player.m_20186_(), player.m_20189_()));
        // For track 2 this is 960 + 360 + 0..739, so the next track starts 1320 to 2059 ticks
        // later, leaving a gap of 18 to just under 55 seconds after it ends.
        cooldown = LENGTH_TICKS[index] + GAP_MIN_TICKS + RANDOM.m_188503_(GAP_MAX_TICKS - GAP_MIN_TICKS);
    }

    private static int pick() {
        int count = LENGTH_TICKS.length;
        if (count <= 1) return 0;
        int index = RANDOM.m_188503_(count);
        // A repeat is shifted by 1 to count-1 steps, which lands evenly on every other index: with
        // 4 tracks and a last index of 2, it gives 3, 0 or 1.
        if (index == lastIndex) index = (index + 1 + RANDOM.m_188503_(count - 1)) % count;
        return index;
    }

    private static boolean isSpaceDimension(ResourceLocation dimension) {
        Boolean hasAir = PlanetManager.CLIENT_OXYGEN.get(dimension);
        if (hasAir == null) hasAir = PlanetManager.SERVER_OXYGEN.get(dimension);
        // An entry in the client map wins over the server map, and a dimension found in neither
        // counts as having air.
        return hasAir != null && !hasAir;
    }
}
