/*
 * Lets a client buy the unlock of a planet on the server. The handler looks up the planet's
 * unlocking fee in the server travel data. It requires every listed advancement to be finished and
 * every score and item cost to be met before it deducts anything. It then sets the planet's flag
 * in the player's cws_unlocked_planets compound, which RequestFastTravelPacket reads, and calls
 * SyncPlayerPlanetDataPacket to update the client.
 */
package net.jalsanex.corewithstuff.network;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.common.PlanetManager;

public class RequestUnlockPlanetPacket {
    private final ResourceLocation planetToUnlock;

    public RequestUnlockPlanetPacket(ResourceLocation planetToUnlock) {
        this.planetToUnlock = planetToUnlock;
    }

    public RequestUnlockPlanetPacket(FriendlyByteBuf buf) {
        // Reads the planet id in the same single-field layout that toBytes writes.
        this.planetToUnlock = buf.m_130281_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130085_(this.planetToUnlock);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;


            PlanetManager.TravelData travelData = PlanetManager.SERVER_TRAVEL_DATA.get(planetToUnlock);
            // Unknown planets and planets open by default cannot be bought.
            if (travelData == null || travelData.unlockedByDefault) return;

            CompoundTag tag = player.getPersistentData();
            CompoundTag unlocksTag = tag.m_128469_("cws_unlocked_planets");

            // Returning here, before the fee is checked, means a repeated request for an already
            // unlocked planet charges nothing.
            if (unlocksTag.m_128471_(planetToUnlock.toString())) {
                return;
            }
            PlanetManager.CostData costs = travelData.unlockingFee;


            // Advancements are only checked, never consumed. An advancement id that cannot be
            // resolved blocks the unlock the same way an unfinished one does.
            for (ResourceLocation advLoc : costs.advancements) {
                Advancement adv = player.f_8924_.m_129889_().m_136041_(advLoc);
                if (adv == null || !player.m_8960_().m_135996_(adv).m_8193_()) {
                    return; // Bitirilmemiş başarım varsa iptal et!
                }
            }

            Scoreboard scoreboard = player.m_36329_();
            // Scores and items are checked in full before the deductions below, so a failed check
            // leaves the player's scores and inventory untouched.
            for (Map.Entry<String, Integer> entry : costs.scoreboards.entrySet()) {
                Objective obj = scoreboard.m_83477_(entry.getKey());
                if (obj == null || !scoreboard.m_83461_(player.m_6302_(), obj) ||
                        scoreboard.m_83471_(player.m_6302_(), obj).m_83400_() < entry.getValue()) {
                    return;
                }
            }
            for (Map.Entry<ResourceLocation, Integer> entry : costs.items.entrySet()) {
                Item requiredItem = ForgeRegistries.ITEMS.getValue(entry.getKey());
                if (requiredItem == null || player.m_150109_().m_18947_(requiredItem) < entry.getValue()) {
                    return;
                }
            }

            // Puanları kes
            for (Map.Entry<String, Integer> entry : costs.scoreboards.entrySet()) {
                // The objective and score are looked up again without null checks because the
                // checking pass above proved they exist.
                Objective obj = scoreboard.m_83477_(entry.getKey());
                Score score = scoreboard.m_83471_(player.m_6302_(), obj);
                score.m_83402_(score.m_83400_() - entry.getValue());
            }

            // Eşyaları sil
            for (Map.Entry<ResourceLocation, Integer> entry : costs.items.entrySet()) {
                Item requiredItem = ForgeRegistries.ITEMS.getValue(entry.getKey());
                player.m_150109_().m_36022_(p -> p.m_41720_() == requiredItem, entry.getValue(), player.f_36095_.m_39730_());
            }

            // --- KİLİT AÇMA İŞLEMİ ---
            unlocksTag.m_128379_(planetToUnlock.toString(), true);
            // Writes the compound back under the same key, so the flag is stored in the player's
            // persistent data whatever instance the lookup returned.
            tag.m_128365_("cws_unlocked_planets", unlocksTag);
            // İstemciye (Player'a) değişiklikleri bildir
            net.jalsanex.corewithstuff.network.SyncPlayerPlanetDataPacket.syncToPlayer(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
