/*
 * Handles a client's request to travel to a planet dimension, where the packet carries only the
 * destination id. On the server the work is queued with enqueueWork. It checks that the
 * destination has travel data, is unlocked for the player or unlocked by default, and resolves to
 * a ServerLevel. It then checks every scoreboard and item cost before deducting any of them.
 * Finally it picks a target point from the destination's active space planets in PlanetManager, or
 * at random if there are none, and hands rootEntity to PlanetTouchHandler.executeClusterTeleport.
 */
package net.jalsanex.corewithstuff.network;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.PlanetTouchHandler;
import net.jalsanex.corewithstuff.common.WorldPlanet;

public class RequestFastTravelPacket {
    private final ResourceLocation destinationPlanet;

    public RequestFastTravelPacket(ResourceLocation destinationPlanet) {
        this.destinationPlanet = destinationPlanet;
    }

    /**
     * Decoding constructor; it reads one id in the same single-field layout that toBytes writes,
     * so the two must change together.
     */
    public RequestFastTravelPacket(FriendlyByteBuf buf) {
        this.destinationPlanet = buf.m_130281_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130085_(this.destinationPlanet);
    }

    /**
     * Every failed check returns from the queued task silently, with no reply to the client, and
     * the packet is still marked handled below.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            PlanetManager.TravelData data = PlanetManager.SERVER_TRAVEL_DATA.get(destinationPlanet);
            if (data == null) return;

            CompoundTag unlocks = player.getPersistentData().m_128469_("cws_unlocked_planets");
            // Unlocks are keys named by the full destination id string (namespace:path); a planet
            // flagged unlockedByDefault skips this lookup entirely.
            if (!data.unlockedByDefault && !unlocks.m_128471_(destinationPlanet.toString())) return;

            ServerLevel destLevel = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, destinationPlanet));
            if (destLevel == null) return;

            // --- Resource Checks ---
            PlanetManager.CostData cost = data.travelCost;
            Scoreboard scoreboard = player.m_36329_();

            // All costs are checked before any is drained, so a player who meets the first cost
            // but not a later one loses nothing; a missing objective, or one failing the check on
            // the player's name, rejects the request.
            for (Map.Entry<String, Integer> entry : cost.scoreboards.entrySet()) {
                Objective objective = scoreboard.m_83477_(entry.getKey());
                if (objective == null || !scoreboard.m_83461_(player.m_6302_(), objective)) return;
                Score score = scoreboard.m_83471_(player.m_6302_(), objective);
                if (score.m_83400_() < entry.getValue()) return;
            }
            for (Map.Entry<ResourceLocation, Integer> entry : cost.items.entrySet()) {
                Item requiredItem = ForgeRegistries.ITEMS.getValue(entry.getKey());
                // An item id that the Forge item registry does not resolve rejects the request
                // instead of being skipped.
                if (requiredItem == null || player.m_150109_().m_18947_(requiredItem) < entry.getValue()) return;
            }

            // Drain resources
            for (Map.Entry<String, Integer> entry : cost.scoreboards.entrySet()) {
                // These lookups repeat the check loop's without null tests, relying on those
                // checks having passed earlier in this same task.
                Score score = scoreboard.m_83471_(player.m_6302_(), scoreboard.m_83477_(entry.getKey()));
                // For example, a score of 120 with a cost of 50 is set to 70; the check above
                // keeps the result from going below zero.
                score.m_83402_(score.m_83400_() - entry.getValue());
            }
            for (Map.Entry<ResourceLocation, Integer> entry : cost.items.entrySet()) {
                Item requiredItem = ForgeRegistries.ITEMS.getValue(entry.getKey());
                player.m_150109_().m_36022_(p -> p.m_41720_() == requiredItem, entry.getValue(), player.f_36095_.m_39730_());
            }

            Entity rootEntity = player.m_20201_();
            double targetX, targetY, targetZ;

            // --- Teleport target selection ---
            // Grab the currently active space planets that correspond to this destination world
            List<WorldPlanet> spacePlanets = PlanetManager.SERVER_WORLD_PLANETS.get(destinationPlanet);

            if (spacePlanets != null && !spacePlanets.isEmpty()) {
                long time = System.currentTimeMillis();

                if (spacePlanets.size() >= 2) {
                    // Scenario 1: 2+ planets
                    // Pick 2 distinct random active planets
                    WorldPlanet p1 = spacePlanets.get(player.m_217043_().m_188503_(spacePlanets.size()));
                    WorldPlanet p2 = spacePlanets.get(player.m_217043_().m_188503_(spacePlanets.size()));
                    // Rerolls until p2 is a different list element by reference, so the midpoint
                    // lies between two distinct planets; this requires at least two distinct
                    // objects in the list.
                    while (p1 == p2) {
                        p2 = spacePlanets.get(player.m_217043_().m_188503_(spacePlanets.size()));
                    }

                    // Both positions use the same timestamp, so they describe one instant of the
                    // planets' motion.
                    Vec3 pos1 = p1.getDynamicPosition(time, spacePlanets);
                    Vec3 pos2 = p2.getDynamicPosition(time, spacePlanets);

                    // Drop at the midpoint between the two planets
                    Vec3 mid = pos1.m_82549_(pos2).m_82490_(0.5);
                    targetX = mid.f_82479_;
                    targetY = mid.f_82480_;
                    targetZ = mid.f_82481_;
                } else {
                    // Scenario 2: Single planet
                    // Pick a random spot orbiting the planet
                    WorldPlanet p1 = spacePlanets.get(0);
                    Vec3 pos1 = p1.getDynamicPosition(time, spacePlanets);

                    // Buffer = half the planet's size + 300 blocks
                    double safeDist = (p1.size / 2.0) + 300.0;
                    double angle = player.m_217043_().m_188500_() * Math.PI * 2;

                    targetX = pos1.f_82479_ + Math.cos(angle) * safeDist;
                    targetY = pos1.f_82480_; // Keeps them on the same Y level as the planet
                    targetZ = pos1.f_82481_ + Math.sin(angle) * safeDist;
                }
            } else {
                // Scenario 3: No active planets for this destination
                // Fallback to a random spot at Y=800, or above the surface if the dimension has no ceiling
                targetX = (player.m_217043_().m_188500_() - 0.5) * 500.0;
                targetZ = (player.m_217043_().m_188500_() - 0.5) * 500.0;
                targetY = 800.0;

                if (!destLevel.m_6042_().f_63856_()) {
                    // Shifting right by 4 floors the division by 16, turning block coordinates
                    // into chunk coordinates (for example -17 becomes -2), and the height is read
                    // in the same X and Z column.
                    destLevel.m_6325_((int)targetX >> 4, (int)targetZ >> 4);
                    // The drop point is 15 blocks above the value returned for that column.
                    targetY = destLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int)targetX, (int)targetZ) + 15.0;
                }
            }

            // Execute the cluster teleport utility
            PlanetTouchHandler.executeClusterTeleport(rootEntity, destLevel, targetX, targetY, targetZ);
        });
        // This is set outside the queued lambda, so the packet counts as handled immediately,
        // before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
