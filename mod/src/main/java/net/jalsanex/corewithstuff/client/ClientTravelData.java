/*
 * Client-side caches of galaxies, star systems, per-planet travel data, and the player's unlocked
 * and visited planets, held in static collections that callers read directly.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.common.PlanetManager;

public class ClientTravelData {
    public static final Map<String, List<String>> GALAXIES = new HashMap<>();
    public static final Map<String, List<ResourceLocation>> SYSTEMS = new HashMap<>();
    public static final Map<ResourceLocation, PlanetManager.TravelData> TRAVEL_DATA = new HashMap<>();

    public static final List<ResourceLocation> UNLOCKED_PLANETS = new ArrayList<>();
    public static final List<ResourceLocation> VISITED_PLANETS = new ArrayList<>();

    /**
     * Replaces both lists in place rather than reassigning them, so references held elsewhere stay
     * current; order and duplicates are kept as given.
     */
    public static void setPlayerData(List<ResourceLocation> unlocked, List<ResourceLocation> visited) {
        UNLOCKED_PLANETS.clear();
        UNLOCKED_PLANETS.addAll(unlocked);
        VISITED_PLANETS.clear();
        VISITED_PLANETS.addAll(visited);
    }
}
