/*
 * Carries the galaxy, system and per-dimension travel tables to the client, where they replace the
 * contents of the ClientTravelData maps. The map constructor keeps the caller's maps as given.
 * toBytes writes three count-prefixed sections in a fixed order: galaxies, then systems, then
 * travel data, and each travel entry ends with two cost blocks from writeCost. The buffer
 * constructor reads the same layout back, using readCost for the cost blocks. Reader and writer
 * must stay in lockstep, because adding or reordering a field on one side shifts every later read.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientTravelData;
import net.jalsanex.corewithstuff.common.PlanetManager;

public class SyncTravelDataPacket {

    /**
     * Galaxy name mapped to the names of its systems.
     */
    private final Map<String, List<String>> galaxies;
    /**
     * System name mapped to the ResourceLocations it lists.
     */
    private final Map<String, List<ResourceLocation>> systems;
    /**
     * Dimension ResourceLocation mapped to its unlock flag and its two costs.
     */
    private final Map<ResourceLocation, PlanetManager.TravelData> travelData;

    public SyncTravelDataPacket(Map<String, List<String>> galaxies,
                                Map<String, List<ResourceLocation>> systems,
                                Map<ResourceLocation, PlanetManager.TravelData> travelData) {
        this.galaxies = galaxies;
        this.systems = systems;
        this.travelData = travelData;
    }

    /**
     * Each section is an int count followed by that many entries, and each inner list carries its
     * own count. For example, galaxies {"A": ["s1", "s2"]} arrives as 1, "A", 2, "s1", "s2". A
     * count of 0 gives an empty map or list. If a key repeats, the later put overwrites the
     * earlier one.
     */
    public SyncTravelDataPacket(FriendlyByteBuf buf) {
        this.galaxies = new HashMap<>();
        int galSize = buf.readInt();
        for (int i = 0; i < galSize; i++) {
            String galaxy = buf.m_130277_();
            List<String> sysList = new ArrayList<>();
            int sysSize = buf.readInt();
            for (int j = 0; j < sysSize; j++) sysList.add(buf.m_130277_());
            galaxies.put(galaxy, sysList);
        }

        this.systems = new HashMap<>();
        int sysMapSize = buf.readInt();
        for (int i = 0; i < sysMapSize; i++) {
            String system = buf.m_130277_();
            List<ResourceLocation> pList = new ArrayList<>();
            int pSize = buf.readInt();
            for (int j = 0; j < pSize; j++) pList.add(buf.m_130281_());
            systems.put(system, pList);
        }

        this.travelData = new HashMap<>();
        int dataSize = buf.readInt();
        for (int i = 0; i < dataSize; i++) {
            ResourceLocation dim = buf.m_130281_();
            // Its fields are filled in the order toBytes writes them: the boolean, then the
            // unlocking fee, then the travel cost.
            PlanetManager.TravelData data = new PlanetManager.TravelData();
            data.unlockedByDefault = buf.readBoolean();
            data.unlockingFee = readCost(buf);
            data.travelCost = readCost(buf);
            travelData.put(dim, data);
        }
    }

    /**
     * HashMap iteration order is unspecified, but every entry carries its own key, so the reader
     * does not depend on the order.
     */
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(galaxies.size());
        for (Map.Entry<String, List<String>> entry : galaxies.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.writeInt(entry.getValue().size());
            for (String sys : entry.getValue()) buf.m_130070_(sys);
        }
        buf.writeInt(systems.size());
        for (Map.Entry<String, List<ResourceLocation>> entry : systems.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.writeInt(entry.getValue().size());
            for (ResourceLocation rl : entry.getValue()) buf.m_130085_(rl);
        }
        buf.writeInt(travelData.size());
        for (Map.Entry<ResourceLocation, PlanetManager.TravelData> entry : travelData.entrySet()) {
            buf.m_130085_(entry.getKey());
            PlanetManager.TravelData data = entry.getValue();
            buf.writeBoolean(data.unlockedByDefault);
            writeCost(buf, data.unlockingFee);
            writeCost(buf, data.travelCost);
        }
    }

    /**
     * A cost block holds three count-prefixed parts: item ResourceLocation and int pairs,
     * scoreboard string and int pairs, then a plain list of advancement ResourceLocations.
     */
    private void writeCost(FriendlyByteBuf buf, PlanetManager.CostData cost) {
        buf.writeInt(cost.items.size());
        for (Map.Entry<ResourceLocation, Integer> itm : cost.items.entrySet()) {
            buf.m_130085_(itm.getKey());
            buf.writeInt(itm.getValue());
        }
        buf.writeInt(cost.scoreboards.size());
        for (Map.Entry<String, Integer> sb : cost.scoreboards.entrySet()) {
            buf.m_130070_(sb.getKey());
            buf.writeInt(sb.getValue());
        }
        buf.writeInt(cost.advancements.size());
        for (ResourceLocation adv : cost.advancements) {
            buf.m_130085_(adv);
        }
    }

    /**
     * Mirrors writeCost part for part. It adds straight into cost.items, cost.scoreboards and
     * cost.advancements, so a new CostData must already hold those collections.
     */
    private PlanetManager.CostData readCost(FriendlyByteBuf buf) {
        PlanetManager.CostData cost = new PlanetManager.CostData();
        int itemSize = buf.readInt();
        for (int j = 0; j < itemSize; j++) cost.items.put(buf.m_130281_(), buf.readInt());
        int sbSize = buf.readInt();
        for (int j = 0; j < sbSize; j++) cost.scoreboards.put(buf.m_130277_(), buf.readInt());

        int advSize = buf.readInt();
        for (int j = 0; j < advSize; j++) {
            cost.advancements.add(buf.m_130281_());
        }

        return cost;
    }

    /**
     * The queued task runs off the network thread. Each client map is cleared before putAll, so
     * afterwards it holds exactly this packet's entries and none left from an earlier sync.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientTravelData.GALAXIES.clear();
            ClientTravelData.GALAXIES.putAll(galaxies);

            ClientTravelData.SYSTEMS.clear();
            ClientTravelData.SYSTEMS.putAll(systems);

            ClientTravelData.TRAVEL_DATA.clear();
            ClientTravelData.TRAVEL_DATA.putAll(travelData);
        });
        ctx.get().setPacketHandled(true);
    }
}
