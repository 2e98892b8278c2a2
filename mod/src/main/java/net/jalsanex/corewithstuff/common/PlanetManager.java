/*
 * Loads planet, travel and environment data from datapack JSON folders into static server maps on
 * every resource reload, and sends that data to clients when datapacks are synced. The reload hook
 * clears every server map, reads the cws_planets files, then lays the studio folders over them and
 * finally drops bodies marked as removed. The datapack sync handler reapplies saved body states
 * and refreshes bed flags before it builds the packets. Static lookups (findBody, hostOf,
 * environmentOf and the flag getters) read the same shared maps, so their results are only
 * complete after a reload has run.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PlanetSyncPacket;
import net.jalsanex.corewithstuff.network.SyncTravelDataPacket;

/**
 * Registered on the Forge event bus, so both static handlers are picked up without manual
 * registration; a fresh instance is added as the reload listener each time listeners are
 * collected.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlanetManager implements ResourceManagerReloadListener {

    /**
     * Planets to draw, keyed by the host dimension they are shown in, not by the planet's own
     * dimension.
     */
    public static final Map<ResourceLocation, List<WorldPlanet>> CLIENT_WORLD_PLANETS = new HashMap<>();
    public static final Map<ResourceLocation, List<WorldPlanet>> SERVER_WORLD_PLANETS = new HashMap<>();

    /**
     * SERVER_* maps are keyed by the planet's own dimension and are rebuilt from scratch on each
     * reload.
     */
    public static final Map<ResourceLocation, Boolean> SERVER_NO_FALL_DAMAGE = new HashMap<>();

    public static final Map<ResourceLocation, Double> CLIENT_GRAVITY = new HashMap<>();
    public static final Map<ResourceLocation, Double> SERVER_GRAVITY = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> CLIENT_OXYGEN = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_OXYGEN = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> CLIENT_RADIATION = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_RADIATION = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> CLIENT_ACID_RAIN = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_ACID_RAIN = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> CLIENT_BURNING = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_BURNING = new HashMap<>();

    /**
     * Several CLIENT_* maps are not written anywhere in this class; of them, only the four flag
     * maps below are read here, through flag().
     */
    public static final Map<ResourceLocation, String> CLIENT_DESCRIPTIONS = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> CLIENT_BED_WORKS = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> CLIENT_NO_FALL_DAMAGE = new HashMap<>();

    public static final Map<ResourceLocation, ResourceLocation> CLIENT_SKYBOXES = new HashMap<>();
    public static final Map<ResourceLocation, ResourceLocation> SERVER_SKYBOXES = new HashMap<>();
    /**
     * Wormhole texture and rim colour are filled on reload but are not part of either sync packet.
     */
    public static final Map<ResourceLocation, ResourceLocation> SERVER_WORMHOLE_TEXTURES = new HashMap<>();
    public static final Map<ResourceLocation, Integer> SERVER_WORMHOLE_COLORS = new HashMap<>();

    /**
     * Galaxy name to its distinct system names, in the order the files were read.
     */
    public static final Map<String, List<String>> SERVER_GALAXIES = new HashMap<>();
    public static final Map<String, List<ResourceLocation>> SERVER_SYSTEMS = new HashMap<>();
    /**
     * One entry per loaded planet file, even when the file has no travel block, so every loaded
     * dimension has travel rules.
     */
    public static final Map<ResourceLocation, TravelData> SERVER_TRAVEL_DATA = new HashMap<>();
    public static final Map<ResourceLocation, String> SERVER_DESCRIPTIONS = new HashMap<>();

    public static final Map<ResourceLocation, Boolean> SERVER_BED_WORKS = new HashMap<>();

    /** Planet dimension to the galaxy and system its file names, and file id to dimension. */
    public static final Map<ResourceLocation, String> SERVER_PLANET_GALAXY = new HashMap<>();
    public static final Map<ResourceLocation, String> SERVER_PLANET_SYSTEM = new HashMap<>();
    public static final Map<ResourceLocation, ResourceLocation> SERVER_PLANET_FILE_TO_DIMENSION = new HashMap<>();
    /** Planet dimension to the space dimension that shows its body. */
    public static final Map<ResourceLocation, ResourceLocation> SERVER_PLANET_HOST = new HashMap<>();

    // Per-dimension sky, lighting, far-structure and meteor flags; a client entry wins over the server's.
    public static final Map<ResourceLocation, Boolean> CLIENT_USE_CORE_SKYBOX = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_USE_CORE_SKYBOX = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> CLIENT_CUSTOM_LIGHTING = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_CUSTOM_LIGHTING = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> CLIENT_DISTANT_STRUCTURES = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_DISTANT_STRUCTURES = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> CLIENT_ENVIRONMENT_METEORS = new HashMap<>();
    public static final Map<ResourceLocation, Boolean> SERVER_ENVIRONMENT_METEORS = new HashMap<>();

    /**
     * Shared parser; it is used only on the reload thread.
     */
    private static final Gson GSON = new Gson();

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new PlanetManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // The server can be absent, in which case the packets are still built and sent from
        // whatever the maps hold.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        if (server != null) {
            // Saved destroyed/removed body states are laid again over the freshly loaded planets.
            PlanetBodyStateData.applySavedStates(server);
            // Runs after applySavedStates so the packets built below carry the restored body
            // states. SERVER_GRAVITY is used as the key set because the reload gives every loaded
            // planet file a gravity entry.
            for (ResourceLocation dim : SERVER_GRAVITY.keySet()) {
                ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
                if (level != null) {
                    // Replaces the bed_works value from the planet file with the loaded level's
                    // dimension type setting; when the level is not loaded the file's value is
                    // kept.
                    SERVER_BED_WORKS.put(dim, level.m_6042_().f_63862_());
                }
            }
        }

        PlanetSyncPacket planetPacket = planetPacket();

        SyncTravelDataPacket travelPacket = new SyncTravelDataPacket(
                SERVER_GALAXIES, SERVER_SYSTEMS, SERVER_TRAVEL_DATA
        );

        // A player is present when one player joins; a null player means a whole-server resync.
        if (event.getPlayer() != null) {
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(event::getPlayer), planetPacket);
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(event::getPlayer), travelPacket);
        } else {
            // No specific player: send to all players (e.g. on /reload)
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), planetPacket);
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), travelPacket);
        }
    }

    /**
     * The packet takes the maps themselves rather than snapshots, so it reflects whatever they
     * hold when it is encoded.
     */
    private static PlanetSyncPacket planetPacket() {
        return new PlanetSyncPacket(
                SERVER_SKYBOXES, SERVER_GRAVITY, SERVER_OXYGEN, SERVER_RADIATION,
                SERVER_ACID_RAIN, SERVER_BURNING, SERVER_WORLD_PLANETS, SERVER_DESCRIPTIONS,
                SERVER_BED_WORKS, SERVER_NO_FALL_DAMAGE, SERVER_USE_CORE_SKYBOX, SERVER_CUSTOM_LIGHTING,
                SERVER_DISTANT_STRUCTURES, SERVER_ENVIRONMENT_METEORS
        );
    }

    /** Sends the current planets (body states included) to every player. */
    public static void broadcastPlanetSync(MinecraftServer server) {
        // Only the planet packet is sent here; travel data is not resent.
        if (server == null) return;
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), planetPacket());
    }

    /** Data files are the .json files; the studio's .tmp files are not. */
    public static boolean isContentFile(ResourceLocation path) {
        return path.m_135815_().endsWith(".json");
    }

    /**
     * Linear search over every host's list; the first body whose destination matches wins, and
     * null is returned when none does. Reload uses it to keep a studio body from duplicating one
     * already loaded from a planet file.
     */
    public static WorldPlanet findBody(ResourceLocation destination) {
        for (List<WorldPlanet> planets : SERVER_WORLD_PLANETS.values()) {
            for (WorldPlanet planet : planets) {
                if (planet != null && planet.destination.equals(destination)) return planet;
            }
        }
        return null;
    }

    /**
     * Null when the dimension is not a body shown in any other dimension.
     */
    public static ResourceLocation hostOf(ResourceLocation destination) {
        return SERVER_PLANET_HOST.get(destination);
    }

    /** The loaded environment of a dimension; values its file did not set are null. */
    public static PlanetJson.Environment environmentOf(ResourceLocation dimension) {
        return new PlanetJson.Environment(SERVER_SKYBOXES.get(dimension), SERVER_USE_CORE_SKYBOX.get(dimension),
                SERVER_GRAVITY.get(dimension), SERVER_OXYGEN.get(dimension), SERVER_RADIATION.get(dimension),
                SERVER_ACID_RAIN.get(dimension), SERVER_BURNING.get(dimension), SERVER_BED_WORKS.get(dimension),
                SERVER_NO_FALL_DAMAGE.get(dimension), SERVER_CUSTOM_LIGHTING.get(dimension),
                SERVER_ENVIRONMENT_METEORS.get(dimension), SERVER_DISTANT_STRUCTURES.get(dimension),
                SERVER_DESCRIPTIONS.get(dimension));
    }

    /**
     * Each getter is false unless a client or server entry holds TRUE for the dimension.
     */
    public static boolean usesCoreSkybox(ResourceLocation dimension) {
        return flag(CLIENT_USE_CORE_SKYBOX, SERVER_USE_CORE_SKYBOX, dimension);
    }

    public static boolean usesCustomLighting(ResourceLocation dimension) {
        return flag(CLIENT_CUSTOM_LIGHTING, SERVER_CUSTOM_LIGHTING, dimension);
    }

    public static boolean usesDistantStructures(ResourceLocation dimension) {
        return flag(CLIENT_DISTANT_STRUCTURES, SERVER_DISTANT_STRUCTURES, dimension);
    }

    /**
     * A client key counts even when its value is null. For example, client {d: null} with server
     * {d: true} yields null, which makes the result false. With no client key, the server value is
     * used, and a missing server value also gives false.
     */
    private static boolean flag(Map<ResourceLocation, Boolean> client, Map<ResourceLocation, Boolean> server, ResourceLocation dimension) {
        Boolean value = client.containsKey(dimension) ? client.get(dimension) : server.get(dimension);
        return Boolean.TRUE.equals(value);
    }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // Everything is cleared first so dimensions whose files were deleted do not keep stale
        // data from the previous load.
        SERVER_GRAVITY.clear();
        SERVER_SKYBOXES.clear();
        SERVER_WORMHOLE_TEXTURES.clear();
        SERVER_WORMHOLE_COLORS.clear();
        SERVER_OXYGEN.clear();
        SERVER_RADIATION.clear();
        SERVER_ACID_RAIN.clear();
        SERVER_WORLD_PLANETS.clear();
        SERVER_BURNING.clear();
        SERVER_NO_FALL_DAMAGE.clear();
        SERVER_GALAXIES.clear();
        SERVER_SYSTEMS.clear();
        SERVER_TRAVEL_DATA.clear();
        SERVER_DESCRIPTIONS.clear();
        SERVER_BED_WORKS.clear();
        SERVER_PLANET_GALAXY.clear();
        SERVER_PLANET_SYSTEM.clear();
        SERVER_PLANET_FILE_TO_DIMENSION.clear();
        SERVER_PLANET_HOST.clear();
        SERVER_USE_CORE_SKYBOX.clear();
        SERVER_CUSTOM_LIGHTING.clear();
        SERVER_DISTANT_STRUCTURES.clear();
        SERVER_ENVIRONMENT_METEORS.clear();
        SkySettings.SERVER.clear();
        // Collected during the loop and applied only at the end, so a marker also removes a body
        // added later by the studio files.
        Set<ResourceLocation> removed = new HashSet<>();

        // Only .json files under cws_planets in any namespace are read.
        Map<ResourceLocation, Resource> files = resourceManager.m_214159_("cws_planets", PlanetManager::isContentFile);

        for (Map.Entry<ResourceLocation, Resource> entry : files.entrySet()) {
            // A failure anywhere in one file is caught below and skips the rest of that file. Maps
            // already filled for it (for example travel data) keep those entries.
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);

                String dimensionStr = json.get("dimension").getAsString();
                ResourceLocation dimension = new ResourceLocation(dimensionStr);
                // A studio removal marker takes the dimension's planet out after all files are read.
                if (json.has("removed") && json.get("removed").getAsBoolean()) {
                    removed.add(dimension);
                    continue;
                }
                String filePath = entry.getKey().m_135815_();
                // Maps the file's id to its dimension. For example, ns:cws_planets/sol/mars.json
                // becomes ns:sol/mars, with the folder prefix and .json suffix stripped.
                SERVER_PLANET_FILE_TO_DIMENSION.put(new ResourceLocation(entry.getKey().m_135827_(),
                        filePath.substring("cws_planets/".length(), filePath.length() - ".json".length())), dimension);

                // --- UNIVERSE ROUTING PARSER ---
                String galaxy = json.has("galaxy") ? json.get("galaxy").getAsString() : "";
                String system = json.has("system") ? json.get("system").getAsString() : "";

                // Routing needs both names, and neither may be blank or "unknown" in any case. A
                // planet missing either is left out of galaxy and system listings.
                if (!galaxy.isBlank() && !galaxy.equalsIgnoreCase("unknown") && !system.isBlank() && !system.equalsIgnoreCase("unknown")) {
                    SERVER_GALAXIES.computeIfAbsent(galaxy, k -> new ArrayList<>());
                    // Systems are kept unique per galaxy, but a dimension is appended to its
                    // system's list on every file that names it.
                    if (!SERVER_GALAXIES.get(galaxy).contains(system)) {
                        SERVER_GALAXIES.get(galaxy).add(system);
                    }
                    SERVER_SYSTEMS.computeIfAbsent(system, k -> new ArrayList<>()).add(dimension);
                    SERVER_PLANET_GALAXY.put(dimension, galaxy);
                    SERVER_PLANET_SYSTEM.put(dimension, system);
                }

                // 1. DEFAULT TRAVEL DATA PARSER
                TravelData travelData = new TravelData();
                if (json.has("travel_data")) {
                    JsonObject tObj = json.getAsJsonObject("travel_data");
                    // Defaults to unlocked when the key is absent; fees and costs stay empty
                    // CostData unless given.
                    travelData.unlockedByDefault = !tObj.has("unlocked_by_default") || tObj.get("unlocked_by_default").getAsBoolean();

                    if (tObj.has("unlocking_fee")) travelData.unlockingFee = parseCost(tObj.getAsJsonObject("unlocking_fee"));
                    if (tObj.has("travel_cost")) travelData.travelCost = parseCost(tObj.getAsJsonObject("travel_cost"));
                }
                // When only a top-level travel_cost object exists, just its unlocked_by_default
                // flag is read; its cost contents are not parsed.
                if (json.has("travel_cost") && !json.has("travel_data")) {
                    JsonObject tc = json.getAsJsonObject("travel_cost");
                    if (tc.has("unlocked_by_default")) travelData.unlockedByDefault = tc.get("unlocked_by_default").getAsBoolean();
                }

                SERVER_TRAVEL_DATA.put(dimension, travelData);

                // 2. DESCRIPTION PARSER
                String description = json.has("description") ? json.get("description").getAsString() : "";
                if (!description.isBlank()) SERVER_DESCRIPTIONS.put(dimension, description);

                // 3. LOCAL PHYSICS & VISUALS PARSER
                String texture = json.has("texture") ? json.get("texture").getAsString() : "";
                String wormholeTex = json.has("wormhole_texture") ? json.get("wormhole_texture").getAsString() : "";
                // Gravity defaults to 1.0. Oxygen and beds default to true when absent, while
                // radiation, acid rain, burning and fall damage negation default to false.
                double gravity = json.has("gravity_multiplier") ? json.get("gravity_multiplier").getAsDouble() : 1.0;

                boolean hasOxygen = !json.has("has_oxygen") || json.get("has_oxygen").getAsBoolean();
                boolean hasRadiation = json.has("has_radiation") && json.get("has_radiation").getAsBoolean();
                boolean hasAcidRain = json.has("has_acid_rain") && json.get("has_acid_rain").getAsBoolean();
                boolean isBurning = json.has("is_burning") && json.get("is_burning").getAsBoolean();
                boolean noFallDmg = json.has("negates_fall_damage") && json.get("negates_fall_damage").getAsBoolean();
                boolean bedWorks = !json.has("bed_works") || json.get("bed_works").getAsBoolean();

                // Empty texture strings leave no entry, so these maps only hold dimensions that
                // set them.
                if (!texture.isEmpty()) SERVER_SKYBOXES.put(dimension, new ResourceLocation(texture));
                if (!wormholeTex.isEmpty()) SERVER_WORMHOLE_TEXTURES.put(dimension, new ResourceLocation(wormholeTex));

                // Every loaded file gets a rim colour, with a fixed default when the key is
                // missing.
                int rimColor = 0x33CCFF;
                if (json.has("rim_color")) rimColor = parseHexColor(json.get("rim_color").getAsString());
                SERVER_WORMHOLE_COLORS.put(dimension, rimColor);

                SERVER_BURNING.put(dimension, isBurning);
                SERVER_GRAVITY.put(dimension, gravity);
                SERVER_OXYGEN.put(dimension, hasOxygen);
                SERVER_RADIATION.put(dimension, hasRadiation);
                SERVER_ACID_RAIN.put(dimension, hasAcidRain);
                SERVER_NO_FALL_DAMAGE.put(dimension, noFallDmg);
                SERVER_BED_WORKS.put(dimension, bedWorks);
                // Unlike the booleans above, these store nothing when the key is absent. Reading
                // them then gives null in environmentOf and false in the flag getters.
                putFlag(json, "use_core_skybox", SERVER_USE_CORE_SKYBOX, dimension);
                putFlag(json, "use_custom_lighting", SERVER_CUSTOM_LIGHTING, dimension);
                putFlag(json, "environment_meteors", SERVER_ENVIRONMENT_METEORS, dimension);
                putFlag(json, "use_distant_structures", SERVER_DISTANT_STRUCTURES, dimension);

                // 4. SPACEY LOGIC PARSER
                if (json.has("hologram_in_dimension") && json.has("planet_texture")) {
                    ResourceLocation hostDim = new ResourceLocation(json.get("hologram_in_dimension").getAsString());
                    ResourceLocation pTex = new ResourceLocation(json.get("planet_texture").getAsString());

                    double px = 0, py = 0, pz = 0;
                    if (json.has("planet_location")) {
                        JsonArray loc = json.getAsJsonArray("planet_location");
                        // Needs at least three elements; a shorter array throws and skips the rest
                        // of the file.
                        px = loc.get(0).getAsDouble(); py = loc.get(1).getAsDouble(); pz = loc.get(2).getAsDouble();
                    }

                    float ps = json.has("planet_size") ? json.get("planet_size").getAsFloat() : 20.0f;
                    // Defaults: size 20, a fully transparent atmosphere colour with zero
                    // thickness, no tilt or spin, and an opaque white glow of radius 1.
                    int atmColor = json.has("atmosphere_color") ? parseHexColor(json.get("atmosphere_color").getAsString()) : 0x00000000;
                    float atmThick = json.has("atmosphere_thickness") ? json.get("atmosphere_thickness").getAsFloat() : 0.0f;
                    float tiltX = json.has("tilt_x") ? json.get("tilt_x").getAsFloat() : 0.0f;
                    float tiltY = json.has("tilt_y") ? json.get("tilt_y").getAsFloat() : 0.0f;
                    float rotSpd = json.has("rotation_speed") ? json.get("rotation_speed").getAsFloat() : 0.0f;
                    boolean emiss = json.has("emissive") && json.get("emissive").getAsBoolean();
                    int glowClr = json.has("glow_color") ? parseHexColor(json.get("glow_color").getAsString()) : 0xFFFFFFFF;
                    float glowRad = json.has("glow_radius") ? json.get("glow_radius").getAsFloat() : 1.0f;
                    ResourceLocation orbitingPlanet = json.has("orbiting_planet") ? new ResourceLocation(json.get("orbiting_planet").getAsString()) : null;
                    float orbitSpeed = json.has("orbit_speed") ? json.get("orbit_speed").getAsFloat() : 0.0f;
                    float orbitRadius = json.has("orbit_radius") ? json.get("orbit_radius").getAsFloat() : 0.0f;

                    // Ring radius defaults are 1.3 to 2.6 with opacity 0.85 (RingCodec).
                    List<PlanetRing> rings = json.has("rings") ? RingCodec.fromJson(json.getAsJsonArray("rings")) : new ArrayList<>();
                    List<PlanetLayer> layers = json.has("planet_layers") ? LayerCodec.fromJson(json.getAsJsonArray("planet_layers")) : List.of();

                    // Every body starts ACTIVE with a state time of 0; saved states are applied
                    // later on datapack sync. The destruction duration defaults to 90 ticks.
                    WorldPlanet planet = new WorldPlanet(dimension, pTex, px, py, pz, ps, rings, layers, atmColor, atmThick,
                            tiltX, tiltY, rotSpd, emiss, glowClr, glowRad, orbitingPlanet, orbitSpeed, orbitRadius,
                            floatOr(json, "orbit_phase", 0f), floatOr(json, "orbit_inclination", 0f),
                            floatOr(json, "landing_radius_scale", 0f), floatOr(json, "shadow_radius_scale", 0f),
                            PlanetLayer.Shape.parse(json.has("body_shape") ? json.get("body_shape").getAsString() : null),
                            WorldPlanet.BodyState.ACTIVE, 0L,
                            json.has("destruction_duration_ticks") ? json.get("destruction_duration_ticks").getAsInt() : 90);
                    planet.displayName(json.has("display_name") ? json.get("display_name").getAsString() : null)
                            .galaxy(galaxy.isBlank() ? null : galaxy).system(system.isBlank() ? null : system)
                            .showsSkyBodies(!json.has("use_sky_bodies") || json.get("use_sky_bodies").getAsBoolean());
                    planet.skyLatitude = floatOr(json, "sky_latitude", 0f);
                    planet.skyLongitude = floatOr(json, "sky_longitude", 0f);
                    planet.fastTravelScale = floatOr(json, "fast_travel_scale", 1f);
                    planet.atmosphereDensity = floatOr(json, "atmosphere_density", 1f);
                    // Stored under the host so renderers can list what to show in that dimension;
                    // the reverse link is kept in SERVER_PLANET_HOST.
                    SERVER_WORLD_PLANETS.computeIfAbsent(hostDim, k -> new ArrayList<>()).add(planet);
                    SERVER_PLANET_HOST.put(dimension, hostDim);
                }
            } catch (Exception e) {
                // Errors are only logged; the reload goes on with the remaining files.
                System.err.println("[CWS] Failed to load planet file: " + entry.getKey() + " – " + e.getMessage());
            }
        }
        // Studio files are applied after all planet files so their overrides land on the parsed
        // values.
        loadStudioFiles(resourceManager);
        for (ResourceLocation dimension : removed) {
            // Removes the body from every host list and drops its host link, but its environment
            // and travel entries from other files stay.
            SERVER_WORLD_PLANETS.values().forEach(list -> list.removeIf(p -> p.destination.equals(dimension)));
            SERVER_PLANET_HOST.remove(dimension);
        }
    }

    /**
     * The Space Studio's generated files: created bodies (unless a planet file already shows
     * them), body overrides, dimension overrides and sky settings, laid over the planet files.
     */
    private static void loadStudioFiles(ResourceManager resourceManager) {
        for (JsonObject json : readAll(resourceManager, "cws_studio_bodies")) {
            StudioBody body = StudioBody.fromJson(json);
            // A planet file that already defines the same destination takes priority, and null
            // results from invalid studio data are skipped.
            if (body == null || findBody(body.id) != null) continue;
            SERVER_WORLD_PLANETS.computeIfAbsent(body.host, k -> new ArrayList<>()).add(body.toWorldPlanet());
            SERVER_PLANET_HOST.put(body.id, body.host);
        }
        for (JsonObject json : readAll(resourceManager, "cws_body_overrides")) {
            BodyOverride override = BodyOverride.fromJson(json);
            if (override == null) continue;
            for (List<WorldPlanet> planets : SERVER_WORLD_PLANETS.values()) {
                // Replaces matching bodies in place in every host list, so a body shown in several
                // hosts is overridden in each.
                planets.replaceAll(p -> p.destination.equals(override.destination) ? override.apply(p) : p);
            }
        }
        for (JsonObject json : readAll(resourceManager, "cws_dimension_overrides")) {
            DimensionOverride o = DimensionOverride.fromJson(json);
            if (o == null) continue;
            // skyboxSet separates an override that clears the skybox (null texture) from one that
            // leaves it untouched.
            if (o.skyboxSet) {
                if (o.skyboxTexture == null) SERVER_SKYBOXES.remove(o.dimension);
                else SERVER_SKYBOXES.put(o.dimension, o.skyboxTexture);
            }
            // Null override fields leave the planet file's value as it was.
            putIfSet(SERVER_USE_CORE_SKYBOX, o.dimension, o.useCoreSkybox);
            putIfSet(SERVER_GRAVITY, o.dimension, o.gravity);
            putIfSet(SERVER_OXYGEN, o.dimension, o.hasOxygen);
            putIfSet(SERVER_RADIATION, o.dimension, o.hasRadiation);
            putIfSet(SERVER_ACID_RAIN, o.dimension, o.hasAcidRain);
            putIfSet(SERVER_BURNING, o.dimension, o.isBurning);
            putIfSet(SERVER_BED_WORKS, o.dimension, o.bedWorks);
            putIfSet(SERVER_NO_FALL_DAMAGE, o.dimension, o.negatesFallDamage);
            putIfSet(SERVER_CUSTOM_LIGHTING, o.dimension, o.customLighting);
            putIfSet(SERVER_ENVIRONMENT_METEORS, o.dimension, o.environmentMeteors);
            putIfSet(SERVER_DISTANT_STRUCTURES, o.dimension, o.distantStructures);
        }
        for (JsonObject json : readAll(resourceManager, "cws_sky_overrides")) {
            SkySettings sky = SkySettings.fromJson(json);
            // Keyed by dimension, so a later file for the same dimension replaces an earlier one.
            if (sky != null && sky.dimension != null) SkySettings.SERVER.put(sky.dimension, sky);
        }
    }

    private static List<JsonObject> readAll(ResourceManager resourceManager, String folder) {
        List<JsonObject> out = new ArrayList<>();
        // Same content filter as planet files; each file is parsed on its own so one bad file does
        // not stop the rest.
        for (Map.Entry<ResourceLocation, Resource> entry : resourceManager.m_214159_(folder, PlanetManager::isContentFile).entrySet()) {
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                // Gson returns null for an empty file, and such files are skipped.
                if (json != null) out.add(json);
            } catch (Exception e) {
                System.err.println("[CWS] Failed to load " + folder + " file: " + entry.getKey() + " – " + e.getMessage());
            }
        }
        return out;
    }

    private static <T> void putIfSet(Map<ResourceLocation, T> map, ResourceLocation dimension, T value) {
        if (value != null) map.put(dimension, value);
    }

    private static void putFlag(JsonObject json, String key, Map<ResourceLocation, Boolean> map, ResourceLocation dimension) {
        if (json.has(key)) map.put(dimension, json.get(key).getAsBoolean());
    }

    private static float floatOr(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }

    /**
     * Six hex digits get an opaque FF alpha prefix. For example, "#33CCFF" becomes FF33CCFF, which
     * the int cast turns into a negative value. Eight digits are taken as ARGB as written, and
     * other lengths are parsed as they stand. Non-hex text throws, which skips the planet file
     * being read.
     */
    public static int parseHexColor(String hex) {
        if (hex == null || hex.isEmpty()) return 0x00000000;
        hex = hex.replace("#", "");
        if (hex.length() == 6) hex = "FF" + hex;
        return (int) Long.parseLong(hex, 16);
    }

    // --- DATA MODELS ---
    public static class CostData {
        /**
         * Item id to amount; a repeated item keeps the later amount, and scoreboards behave the
         * same way.
         */
        public Map<ResourceLocation, Integer> items = new HashMap<>();
        public Map<String, Integer> scoreboards = new HashMap<>();
        /**
         * Advancements are a list, so repeats are kept.
         */
        public List<ResourceLocation> advancements = new ArrayList<>();
    }

    /**
     * Defaults mean unlocked with no fee and no cost when a file gives no travel block.
     */
    public static class TravelData {
        public boolean unlockedByDefault = true;
        public CostData unlockingFee = new CostData();
        public CostData travelCost = new CostData();
    }

    /**
     * Each of the three sections is optional. Inside items and scoreboards, every entry must carry
     * both its key and amount or the parse throws and the planet file is skipped.
     */
    private static CostData parseCost(JsonObject obj) {
        CostData d = new CostData();
        if (obj.has("items")) {
            for (JsonElement e : obj.getAsJsonArray("items")) {
                JsonObject io = e.getAsJsonObject();
                d.items.put(new ResourceLocation(io.get("item").getAsString()), io.get("amount").getAsInt());
            }
        }
        if (obj.has("scoreboards")) {
            for (JsonElement e : obj.getAsJsonArray("scoreboards")) {
                JsonObject so = e.getAsJsonObject();
                d.scoreboards.put(so.get("objective").getAsString(), so.get("amount").getAsInt());
            }
        }
        if (obj.has("advancements")) {
            for (JsonElement e : obj.getAsJsonArray("advancements")) d.advancements.add(new ResourceLocation(e.getAsString()));
        }
        return d;
    }
}
