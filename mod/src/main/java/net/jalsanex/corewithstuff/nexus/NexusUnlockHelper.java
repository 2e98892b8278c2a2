/*
 * Handles unlocking and locking of a nexus's powers for a player, using persistent-data flags
 * named nexus_unlocked_<nexusId>_<powerId>, where each ':' in the power id becomes '_'.
 * tryUnlockFromGui finds the power in NexusManager.NEXUS_REGISTRY and returns early if it is
 * already unlocked. If hasMetRequirements passes, it runs consumeRequirements, then forceUnlock to
 * set the flag and run the on_unlock commands, then reopenConfig to send the refreshed GUI data to
 * the client. forceLock clears the flag and empties any Nexus_<nexusId>_Slot_<i> entry that holds
 * the power. Powers whose requirements are empty count as unlocked in the GUI even when no flag is
 * set.
 */
package net.jalsanex.corewithstuff.nexus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.S2COpenNexusGuiPacket;

public class NexusUnlockHelper {

    // Gücün herhangi bir (eşya, başarım veya skor) gereksinimi var mı
    public static boolean hasRequirements(NexusData.NexusPower power) {
        // A missing power or requirements object counts as "no requirements", and so do lists that
        // are null or empty.
        if (power == null || power.requirements == null) return false;
        boolean hasItems = power.requirements.items != null && !power.requirements.items.isEmpty();
        boolean hasAdv = power.requirements.advancements != null && !power.requirements.advancements.isEmpty();
        boolean hasScore = power.requirements.scores != null && !power.requirements.scores.isEmpty();
        return hasItems || hasAdv || hasScore;
    }

    // Gereksinimler karşılanıyorsa bedelini alıp kilidi açar
    public static void tryUnlockFromGui(ServerPlayer player, String nexusId, String powerIdStr) {
        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data == null) return;

        NexusData.NexusPower targetPower = null;
        for (NexusData.NexusPower p : data.powers.values()) {
            // The loop does not break, so if several powers share the same id string, the last one
            // found is used.
            if (p.power_id.toString().equals(powerIdStr)) targetPower = p;
        }
        if (targetPower == null) return;

        // For nexus "hero" and power "mod:fly", the key is "nexus_unlocked_hero_mod_fly". The same
        // key is built in forceUnlock, forceLock and reopenConfig, so all four must stay in step.
        String nbtKey = "nexus_unlocked_" + nexusId + "_" + powerIdStr.replace(":", "_");
        if (player.getPersistentData().m_128471_(nbtKey)) return; // Zaten açılmışsa iptal

        // Requirements are checked in full before anything is taken, so a player who fails the
        // check loses no items or score.
        if (hasMetRequirements(player, targetPower.requirements)) {
            consumeRequirements(player, targetPower.requirements);
            forceUnlock(player, nexusId, powerIdStr); // ÇEKİRDEK AÇILIŞI ÇALIŞTIR
            reopenConfig(player, nexusId, data);      // EKRANI YENİLE
        } else {
            player.m_213846_(Component.m_237113_("§cYou do not meet the requirements to unlock this form."));
        }
    }

    // Gereksinimleri kontrol etmeden direkt bedavaya açar
    public static void forceUnlock(ServerPlayer player, String nexusId, String powerIdStr) {
        // This does not check requirements and does not look at the current flag, so calling it
        // again re-runs the on_unlock commands.
        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data == null) return;

        String nbtKey = "nexus_unlocked_" + nexusId + "_" + powerIdStr.replace(":", "_");
        player.getPersistentData().m_128379_(nbtKey, true); // Kilidi aç!

        // on_unlock komutlarını varsa çalıştır
        for (NexusData.NexusPower p : data.powers.values()) {
            if (p.power_id.toString().equals(powerIdStr)) {
                if (p.on_unlock != null) {
                    for (String cmd : p.on_unlock) {
                        // Each on_unlock entry is run as a server command from a source derived
                        // from the player's own command source.
                        player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(4).m_81324_(), cmd);
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared even if the nexus id is not registered. Slot cleanup only happens when
     * the nexus data exists, since slot_amount comes from it.
     */
    public static void forceLock(ServerPlayer player, String nexusId, String powerIdStr) {
        String nbtKey = "nexus_unlocked_" + nexusId + "_" + powerIdStr.replace(":", "_");
        player.getPersistentData().m_128379_(nbtKey, false);

        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data != null) {
            CompoundTag pData = player.getPersistentData();
            for (int i = 0; i < data.slot_amount; i++) {
                String slotKey = "Nexus_" + nexusId + "_Slot_" + i;
                // A slot is emptied by writing an empty string, so the slot entry stays in place
                // but no longer names this power.
                if (powerIdStr.equals(pData.m_128461_(slotKey))) pData.m_128359_(slotKey, ""); // Eğer takılıysa slottan çıkar
            }
        }
    }

    /**
     * Advancements are only checked, never taken. Items and scores are deducted, and this relies
     * on hasMetRequirements having passed first.
     */
    private static void consumeRequirements(ServerPlayer player, NexusData.Requirements req) {
        if (req == null) return;

        if (req.items != null) {
            for (NexusData.ItemReq itemReq : req.items) {
                int needed = itemReq.count;
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    if (ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString().equals(itemReq.item)) {
                        // Stacks are drained in slot order. For a need of 10 with stacks of 6 and
                        // 8, the first stack loses 6 and the second loses 4.
                        int shrink = Math.min(needed, stack.m_41613_());
                        stack.m_41774_(shrink);
                        needed -= shrink;
                        if (needed <= 0) break;
                    }
                }
            }
        }
        if (req.scores != null) {
            Scoreboard sb = player.m_36329_();
            for (NexusData.ScoreReq scoreReq : req.scores) {
                Objective obj = sb.m_83477_(scoreReq.objective);
                if (obj != null) {
                    Score score = sb.m_83471_(player.m_6302_(), obj);
                    // The score is lowered by the required minimum: with a score of 15 and a min
                    // of 10, 5 is left.
                    score.m_83402_(score.m_83400_() - scoreReq.min);
                }
            }
        }
    }

    /**
     * Advancements, then scores, then items are checked, and the first unmet condition returns
     * false. A null requirements object passes.
     */
    private static boolean hasMetRequirements(ServerPlayer player, NexusData.Requirements req) {
        if (req == null) return true;

        if (req.advancements != null) {
            for (String advStr : req.advancements) {
                Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(advStr));
                if (adv == null || !player.m_8960_().m_135996_(adv).m_8193_()) return false;
            }
        }
        if (req.scores != null) {
            Scoreboard sb = player.m_36329_();
            for (NexusData.ScoreReq scoreReq : req.scores) {
                Objective obj = sb.m_83477_(scoreReq.objective);
                // A player with no entry in the objective fails, even when the required min is
                // zero or less.
                if (obj == null || !sb.m_83461_(player.m_6302_(), obj)) return false;
                if (sb.m_83471_(player.m_6302_(), obj).m_83400_() < scoreReq.min) return false;
            }
        }
        if (req.items != null) {
            for (NexusData.ItemReq itemReq : req.items) {
                int count = 0;
                for (ItemStack stack : player.m_150109_().f_35974_) {
                    // Counts add up across all main-inventory stacks whose registry id matches the
                    // item string exactly, such as "minecraft:diamond".
                    if (ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString().equals(itemReq.item)) count += stack.m_41613_();
                }
                if (count < itemReq.count) return false;
            }
        }
        return true;
    }

    public static void reopenConfig(ServerPlayer player, String nexusId, NexusData data) {
        List<String> all = new ArrayList<>();
        List<String> unlocked = new ArrayList<>();
        for (NexusData.NexusPower p : data.powers.values()) {
            all.add(p.power_id.toString());
            // A power counts as unlocked if its flag is set or if hasRequirements finds nothing to
            // pay.
            if (player.getPersistentData().m_128471_("nexus_unlocked_" + nexusId + "_" + p.power_id.toString().replace(":", "_")) || !hasRequirements(p)) {
                unlocked.add(p.power_id.toString());
            }
        }
        List<String> playlist = NexusCommands.getPlaylist(player, nexusId, data.slot_amount);
        // The packet carries every power id, the unlocked subset and the player's slot playlist,
        // so the client can rebuild the screen from this single message.
        PalladiumPacketHandler.sendToClient(player, new S2COpenNexusGuiPacket(true, nexusId, data.slot_amount, all, unlocked, playlist));
    }
}
