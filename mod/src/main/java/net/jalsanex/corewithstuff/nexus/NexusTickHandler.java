/*
 * Forge event subscriber that keeps nexus progress in a player's persistent data across cloning
 * and advances two countdowns on each server tick. The pending countdown written by
 * NexusTransformHelper.transform calls applyTransform when it runs out, and the timer written by
 * applyTransform calls detransform when it reaches zero.
 */
package net.jalsanex.corewithstuff.nexus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NexusTickHandler {
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Oyuncu klonlanırken veriyi kopyala
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();

        // Sadece Nexus ve Node anahtarlarını kopyalayalım
        for (String key : oldData.m_128431_()) {
            if (key.startsWith("nexus_unlocked_") ||
                    key.startsWith("Nexus_") ||
                    key.equals("CWS_UnlockedNodes")) {
                newData.m_128365_(key, oldData.m_128423_(key).m_6426_());
            }
        }
    }
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handled once per tick, in the END phase and only on the server side.
        if (event.phase != TickEvent.Phase.END || !event.side.isServer()) return;
        if (event.player instanceof ServerPlayer player) {

            // 1. BEKLEYEN DÖNÜŞÜM (Gecikmeli transform)
            if (player.getPersistentData().m_128441_("nexus_pending_ticks")) {
                int ticks = player.getPersistentData().m_128451_("nexus_pending_ticks");
                // With a stored delay of 20 the value drops 20 to 19 and on down to 1 over 19
                // ticks, and on the 20th tick it reads 1, so the transform fires exactly delay
                // ticks after being queued.
                if (ticks <= 1) {
                    String nexusId = player.getPersistentData().m_128461_("nexus_pending_nexusId");
                    String powerId = player.getPersistentData().m_128461_("nexus_pending_powerId");
                    // The pending keys are removed before applying, so the countdown also ends
                    // when either stored id is empty and nothing is applied.
                    player.getPersistentData().m_128473_("nexus_pending_ticks");
                    player.getPersistentData().m_128473_("nexus_pending_nexusId");
                    player.getPersistentData().m_128473_("nexus_pending_powerId");
                    if (!nexusId.isEmpty() && !powerId.isEmpty()) {
                        NexusTransformHelper.applyTransform(player, nexusId, new ResourceLocation(powerId));
                    }
                } else {
                    player.getPersistentData().m_128405_("nexus_pending_ticks", ticks - 1);
                }
            }

            // 2. TRANSFORM SÜRESİ (Time Limit)
            if (player.getPersistentData().m_128441_("nexus_timer")) {
                int timer = player.getPersistentData().m_128451_("nexus_timer");
                // A stored limit of 200 is decremented each tick and detransform runs on the 200th
                // tick; a stored value of 0 or below is never decremented and never fires.
                if (timer > 0) {
                    timer--;
                    if (timer <= 0) {
                        String nexusId = player.getPersistentData().m_128461_("nexus_active_id");
                        player.getPersistentData().m_128473_("nexus_timer");
                        player.getPersistentData().m_128473_("nexus_active_id");

                        if (nexusId != null && !nexusId.isEmpty()) {
                            NexusTransformHelper.detransform(player, nexusId);
                        }
                    } else {
                        player.getPersistentData().m_128405_("nexus_timer", timer);
                    }
                }
            }
        }
    }
}
