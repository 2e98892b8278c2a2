/*
 * Switches which power of a nexus a player holds, through SuperpowerUtil, and tracks timing in the
 * player's persistent data. transform is the entry point: it looks up the power's delay and either
 * applies at once or writes pending keys that NexusTickHandler counts down before calling
 * applyTransform. applyTransform strips the nexus's other powers and its base power, grants the
 * new one, starts or clears the time limit and plays a sound. detransform removes the first held
 * power, restores the base power and clears every timer and pending key, which also cancels a
 * queued transform.
 */
package net.jalsanex.corewithstuff.nexus;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.SuperpowerUtil;

public class NexusTransformHelper {

    // Varsayılan sesler.
    // Eğer bir güç için özel ses yoksa bunlar çalacak.
    private static final String DEFAULT_TRANSFORM_SOUND = "corewithstuff:transform";
    private static final String DEFAULT_DETRANSFORM_SOUND = "corewithstuff:detransform";

    // Başlatma Fonksiyonu
    public static void transform(ServerPlayer player, String nexusId, ResourceLocation newPowerId) {
        // Only one transform can be queued: while nexus_pending_ticks exists further calls are
        // ignored until the tick handler fires it or detransform clears it.
        if (player.getPersistentData().m_128441_("nexus_pending_ticks")) return;

        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data == null) return;

        // Süreyi çek
        int delay = 20;
        for (NexusData.NexusPower p : data.powers.values()) {
            if (p.power_id.equals(newPowerId)) {
                delay = p.transform_delay;
                break;
            }
        }

        // These flags are cleared on both paths, immediate and delayed.
        player.getPersistentData().m_128473_("nexus_select_open");
        player.getPersistentData().m_128473_("nexus_gui_open_" + nexusId);

        // A delay of 0 or less applies within this call; transform_delay 40 instead stores 40 and
        // the tick handler applies it 40 ticks later.
        if (delay <= 0) {
            applyTransform(player, nexusId, newPowerId);
        } else {
            player.getPersistentData().m_128359_("nexus_pending_nexusId", nexusId);
            // Stored as a string; the tick handler rebuilds the ResourceLocation from it when the
            // countdown ends.
            player.getPersistentData().m_128359_("nexus_pending_powerId", newPowerId.toString());
            player.getPersistentData().m_128405_("nexus_pending_ticks", delay);
        }
    }

    // Uygulama Fonksiyonu
    public static void applyTransform(ServerPlayer player, String nexusId, ResourceLocation newPowerId) {
        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data == null) return;

        // 1. Eski güçü temizle
        for (NexusData.NexusPower p : data.powers.values()) {
            // Every other power of this nexus is removed, but newPowerId is left in place if
            // already held, so reselecting the active power does not strip and re-add it.
            if (SuperpowerUtil.hasSuperpower(player, p.power_id) && !p.power_id.equals(newPowerId)) {
                SuperpowerUtil.removeSuperpower(player, p.power_id);
            }
        }
        // The base power is removed while a form is active; detransform adds it back.
        if (data.base_nexus_power != null && !data.base_nexus_power.isEmpty()) {
            ResourceLocation baseId = new ResourceLocation(data.base_nexus_power);
            if (SuperpowerUtil.hasSuperpower(player, baseId)) SuperpowerUtil.removeSuperpower(player, baseId);
        }

        // 2. Yeni güç ayarları
        int timeLimit = 0;
        NexusData.NexusPower targetPower = null;

        // If newPowerId is not one of this nexus's powers, timeLimit stays 0 and targetPower null,
        // so the power is still granted, with no timer and the default sound.
        for (NexusData.NexusPower p : data.powers.values()) {
            if (p.power_id.equals(newPowerId)) {
                timeLimit = p.time_limit;
                targetPower = p;
                break;
            }
        }

        // 3. Gücü ver
        if (!SuperpowerUtil.hasSuperpower(player, newPowerId)) {
            SuperpowerUtil.addSuperpower(player, newPowerId);
        }

        // A positive limit, e.g. 200, starts the countdown the tick handler ends with detransform;
        // otherwise old timer keys are removed so a previous form's limit cannot end this one.
        if (timeLimit > 0) {
            player.getPersistentData().m_128405_("nexus_timer", timeLimit);
            player.getPersistentData().m_128359_("nexus_active_id", nexusId);
        } else {
            player.getPersistentData().m_128473_("nexus_timer");
            player.getPersistentData().m_128473_("nexus_active_id");
        }

        // --- SES ÇALMA MANTIĞI ---
        String soundId = DEFAULT_TRANSFORM_SOUND; // Varsayılan

        // Eğer JSON'da "transform_sound" alanı doluysa onu kullan
        if (targetPower != null && targetPower.transform_sound != null && !targetPower.transform_sound.isEmpty()) {
            soundId = targetPower.transform_sound;
        }

        playSound(player, soundId);
    }

    /**
     * Only the first held power found, in map iteration order, is removed and its
     * detransform_sound chosen; the loop stops there.
     */
    public static void detransform(ServerPlayer player, String nexusId) {
        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data == null) return;

        NexusData.NexusPower activePower = null;

        // Aktif olan gücü bul ve kaldır
        for (NexusData.NexusPower p : data.powers.values()) {
            if (SuperpowerUtil.hasSuperpower(player, p.power_id)) {
                activePower = p;
                SuperpowerUtil.removeSuperpower(player, p.power_id);
                break;
            }
        }

        // The base power is restored even when no power of this nexus was held.
        if (data.base_nexus_power != null && !data.base_nexus_power.isEmpty()) {
            ResourceLocation baseId = new ResourceLocation(data.base_nexus_power);
            if (!SuperpowerUtil.hasSuperpower(player, baseId)) SuperpowerUtil.addSuperpower(player, baseId);
        }

        player.getPersistentData().m_128473_("nexus_timer");
        player.getPersistentData().m_128473_("nexus_active_id");
        // Clearing the pending keys cancels a transform still counting down, so it cannot fire
        // after the player has detransformed.
        player.getPersistentData().m_128473_("nexus_pending_ticks");
        player.getPersistentData().m_128473_("nexus_pending_nexusId");
        player.getPersistentData().m_128473_("nexus_pending_powerId");

        // --- SES ÇALMA MANTIĞI ---
        String soundId = DEFAULT_DETRANSFORM_SOUND;
        if (activePower != null && activePower.detransform_sound != null && !activePower.detransform_sound.isEmpty()) {
            soundId = activePower.detransform_sound;
        }
        playSound(player, soundId);
    }

    // Yardımcı Metot (Sesleri çalar)
    private static void playSound(ServerPlayer player, String soundIdStr) {
        // An id missing from the sound registry gives null and plays nothing, and an exception
        // from building the ResourceLocation is swallowed, so a bad sound never interrupts a
        // transform or detransform.
        try {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundIdStr));
            if (sound != null) {
                player.m_6330_(sound, SoundSource.MASTER, 1.0f, 1.0f);
            }
        } catch (Exception ignored) {}
    }
}
