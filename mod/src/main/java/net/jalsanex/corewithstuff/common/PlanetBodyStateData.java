/*
 * Persists a body state and its start tick for each destination ID, and pushes those states onto
 * the planets held in PlanetManager.SERVER_WORLD_PLANETS. Records live in one SavedData instance
 * fetched through get; load and m_7176_ convert them to and from a "Bodies" tag list. setState and
 * applySavedStates write states into the planet lists. The tick handler finishes destruction by
 * moving a DESTROYING record to REMOVED once its duration has passed, marking the data with
 * m_77762_ and calling PlanetManager.broadcastPlanetSync.
 */
package net.jalsanex.corewithstuff.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlanetBodyStateData extends SavedData {
    private static final String DATA_NAME = "cws_planet_body_states";

    /**
     * Mutable entry for one destination; its defaults, ACTIVE at tick 0, match what getState
     * reports for a destination with no record.
     */
    public static final class BodyRecord {
        public WorldPlanet.BodyState state = WorldPlanet.BodyState.ACTIVE;
        public long startTick = 0L;
    }

    private final Map<ResourceLocation, BodyRecord> records = new HashMap<>();

    public static PlanetBodyStateData load(CompoundTag tag) {
        PlanetBodyStateData data = new PlanetBodyStateData();
        ListTag list = tag.m_128437_("Bodies", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without a Destination are skipped, and a repeated destination overwrites the
            // earlier entry because records is keyed by it.
            if (!entry.m_128441_("Destination")) continue;
            ResourceLocation destination = new ResourceLocation(entry.m_128461_("Destination"));
            BodyRecord record = new BodyRecord();
            record.state = WorldPlanet.BodyState.parse(entry.m_128461_("State"));
            record.startTick = entry.m_128454_("StartTick");
            data.records.put(destination, record);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<ResourceLocation, BodyRecord> entry : records.entrySet()) {
            CompoundTag record = new CompoundTag();
            record.m_128359_("Destination", entry.getKey().toString());
            record.m_128359_("State", entry.getValue().state.name());
            record.m_128356_("StartTick", entry.getValue().startTick);
            list.add(record);
        }
        tag.m_128365_("Bodies", list);
        return tag;
    }

    /**
     * Looks up DATA_NAME in the data storage of the level that m_129783_ returns, using load for
     * stored data and the no-arg constructor when none exists. setState, getState,
     * applySavedStates and the tick handler all go through this, so they share that level's
     * records.
     */
    public static PlanetBodyStateData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(PlanetBodyStateData::load, PlanetBodyStateData::new, DATA_NAME);
    }

    /**
     * Null arguments return false with nothing stored. Otherwise the record is created or updated,
     * a start tick below zero clamps to 0, and the data is marked dirty before the planets are
     * rewritten and a sync is broadcast. A false result only means no loaded planet matched; the
     * record is still kept for a later applySavedStates.
     */
    public static boolean setState(MinecraftServer server, ResourceLocation destination,
                                   WorldPlanet.BodyState state, long startTick) {
        if (server == null || destination == null || state == null) return false;
        PlanetBodyStateData data = get(server);
        BodyRecord record = data.records.computeIfAbsent(destination, k -> new BodyRecord());
        record.state = state;
        record.startTick = Math.max(0L, startTick);
        data.m_77762_();
        boolean applied = applyStateToLoadedPlanets(destination, state, record.startTick);
        PlanetManager.broadcastPlanetSync(server);
        return applied;
    }

    public static WorldPlanet.BodyState getState(MinecraftServer server, ResourceLocation destination) {
        PlanetBodyStateData data = get(server);
        BodyRecord record = data.records.get(destination);
        return record == null ? WorldPlanet.BodyState.ACTIVE : record.state;
    }

    public static boolean applySavedStates(MinecraftServer server) {
        if (server == null) return false;
        PlanetBodyStateData data = get(server);
        boolean changed = false;
        for (Map.Entry<ResourceLocation, BodyRecord> entry : data.records.entrySet()) {
            // |= rather than || applies every record even after one has matched; the result is
            // true if any did.
            changed |= applyStateToLoadedPlanets(entry.getKey(), entry.getValue().state, entry.getValue().startTick);
        }
        return changed;
    }

    /**
     * Rebuilds each host's planet list, putting withBodyState's result in place of each matching
     * planet. A list is replaced through setValue only when it held a match, so untouched lists
     * stay the same objects. A destination listed under several hosts is updated under each.
     */
    private static boolean applyStateToLoadedPlanets(ResourceLocation destination,
                                                     WorldPlanet.BodyState state, long startTick) {
        boolean changed = false;
        for (Map.Entry<ResourceLocation, List<WorldPlanet>> entry : PlanetManager.SERVER_WORLD_PLANETS.entrySet()) {
            List<WorldPlanet> planets = entry.getValue();
            if (planets == null || planets.isEmpty()) continue;
            List<WorldPlanet> updated = new ArrayList<>(planets.size());
            boolean localChanged = false;
            for (WorldPlanet planet : planets) {
                if (planet != null && planet.destination.equals(destination)) {
                    updated.add(planet.withBodyState(state, startTick));
                    localChanged = true;
                    changed = true;
                } else {
                    updated.add(planet);
                }
            }
            if (localChanged) entry.setValue(updated);
        }
        return changed;
    }

    @SubscribeEvent
    public static void onServerLevelTick(TickEvent.LevelTickEvent event) {
        // Runs only in the END phase, skipping levels where m_5776_ is true, levels that are not
        // ServerLevel, and every level other than the one m_129783_ returns. The scan therefore
        // happens once per server tick, using that level's m_46467_ as now.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (level != level.m_7654_().m_129783_()) return;

        MinecraftServer server = level.m_7654_();
        PlanetBodyStateData data = get(server);
        long now = level.m_46467_();
        boolean changed = false;
        for (Map.Entry<ResourceLocation, BodyRecord> entry : data.records.entrySet()) {
            BodyRecord record = entry.getValue();
            if (record.state != WorldPlanet.BodyState.DESTROYING) continue;
            WorldPlanet planet = findPlanet(entry.getKey());
            // A planet not found in the loaded lists falls back to 90 ticks. With startTick 1000
            // and a duration of 90, the record turns REMOVED on the first tick where now reaches
            // 1090.
            int duration = planet == null ? 90 : planet.destructionDurationTicks;
            if (now - record.startTick >= duration) {
                record.state = WorldPlanet.BodyState.REMOVED;
                // The REMOVED state keeps the original startTick.
                applyStateToLoadedPlanets(entry.getKey(), WorldPlanet.BodyState.REMOVED, record.startTick);
                changed = true;
            }
        }
        // All transitions in one tick share a single dirty mark and a single broadcast.
        if (changed) {
            data.m_77762_();
            PlanetManager.broadcastPlanetSync(server);
        }
    }

    /**
     * Returns the first match in map iteration order. If a destination sits under several hosts
     * with different destruction durations, which duration the tick handler uses depends on that
     * order.
     */
    private static WorldPlanet findPlanet(ResourceLocation destination) {
        for (List<WorldPlanet> planets : PlanetManager.SERVER_WORLD_PLANETS.values()) {
            if (planets == null) continue;
            for (WorldPlanet planet : planets) {
                if (planet != null && planet.destination.equals(destination)) return planet;
            }
        }
        return null;
    }
}
