/*
 * Carries a client's request to travel to a planet dimension and handles it on the server. The
 * server checks the destination id against the server travel data and the player's unlock flags.
 * It then verifies the whole travel cost in scores and items before taking any of it. The player
 * is finally sent to a random spot within 250 blocks of the origin on both horizontal axes,
 * through PlanetTouchHandler's cluster teleport.
 */
package net.jalsanex.corewithstuff.network;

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
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.PlanetTouchHandler;

public class RequestFastTravelPacket {
    private final ResourceLocation destinationPlanet;

    public RequestFastTravelPacket(ResourceLocation destinationPlanet) {
        this.destinationPlanet = destinationPlanet;
    }

    /**
     * Decoding constructor: it must read exactly what toBytes writes, here the single destination
     * id.
     */
    public RequestFastTravelPacket(FriendlyByteBuf buf) {
        this.destinationPlanet = buf.m_130281_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130085_(this.destinationPlanet);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The body runs later on the server main thread, while setPacketHandled below marks the
        // packet handled at once.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // An id absent from SERVER_TRAVEL_DATA is dropped silently, and the client gets no
            // reply.
            PlanetManager.TravelData travelData = PlanetManager.SERVER_TRAVEL_DATA.get(destinationPlanet);
            if (travelData == null) return;

            CompoundTag tag = player.getPersistentData();
            CompoundTag unlocksTag = tag.m_128469_("cws_unlocked_planets");
            // Default-unlocked planets skip this check. Any other planet needs its id string set
            // as a key in the player's cws_unlocked_planets compound, which
            // RequestUnlockPlanetPacket writes.
            if (!travelData.unlockedByDefault && !unlocksTag.m_128471_(destinationPlanet.toString())) {
                return; // Planet is not unlocked, ignore request
            }

            ServerLevel destLevel = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, destinationPlanet));
            if (destLevel == null) {
                return; // Destination dimension not found
            }

            PlanetManager.CostData costs = travelData.travelCost;

            Scoreboard scoreboard = player.m_36329_();
            // Checking pass: every score and item requirement is tested before anything is taken,
            // so a request that fails any one check costs nothing. A missing objective, or a
            // player with no score in it, fails the check.
            for (Map.Entry<String, Integer> entry : costs.scoreboards.entrySet()) {
                Objective objective = scoreboard.m_83477_(entry.getKey());
                if (objective == null || !scoreboard.m_83461_(player.m_6302_(), objective) ||
                        scoreboard.m_83471_(player.m_6302_(), objective).m_83400_() < entry.getValue()) {
                    return;
                }
            }
            for (Map.Entry<ResourceLocation, Integer> entry : costs.items.entrySet()) {
                Item requiredItem = ForgeRegistries.ITEMS.getValue(entry.getKey());
                if (requiredItem == null || player.m_150109_().m_18947_(requiredItem) < entry.getValue()) {
                    return;
                }
            }

            // Deduction pass: it has no null checks because the checking pass already proved that
            // each objective and score exists and is high enough. A score of 30 with a cost of 10
            // leaves 20.
            for (Map.Entry<String, Integer> entry : costs.scoreboards.entrySet()) {
                Objective obj = scoreboard.m_83477_(entry.getKey());
                Score score = scoreboard.m_83471_(player.m_6302_(), obj);
                score.m_83402_(score.m_83400_() - entry.getValue());
            }
            for (Map.Entry<ResourceLocation, Integer> entry : costs.items.entrySet()) {
                Item requiredItem = ForgeRegistries.ITEMS.getValue(entry.getKey());
                // Removes the required count of items whose type is the registry item looked up
                // from the cost key.
                player.m_150109_().m_36022_(p -> p.m_41720_() == requiredItem, entry.getValue(), player.f_36095_.m_39730_());
            }

            Entity entitySource = player.m_20201_();
            // A random value r from the player's random source gives (r - 0.5) * 500, a value in
            // [-250, 250). For example, r = 0.9 gives 200.
            double targetX = (player.m_217043_().m_188500_() - 0.5D) * 500.0D;
            double targetZ = (player.m_217043_().m_188500_() - 0.5D) * 500.0D;
            // Y stays at 800 when the destination's dimension type fails the check below.
            double targetY = 800.0D;

            if (destLevel.m_6042_().f_63856_()) {
                // The chunk holding the target column is requested first so the heightmap has
                // data. For example, (int)-37.6 is -37, and -37 >> 4 is chunk -3.
                destLevel.m_6325_((int)targetX >> 4, (int)targetZ >> 4);
                // The player arrives 15 blocks above the highest motion-blocking block of that
                // column.
                targetY = destLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int)targetX, (int)targetZ) + 15.0D;
            }

            PlanetTouchHandler.executeClusterTeleport(entitySource, destLevel, targetX, targetY, targetZ);
        });
        ctx.get().setPacketHandled(true);
    }
}
