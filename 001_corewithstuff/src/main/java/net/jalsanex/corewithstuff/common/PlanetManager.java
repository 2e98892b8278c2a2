/*
 * Loads planet definitions from JSON resources into static server-side maps keyed by dimension,
 * and sends most of them to clients. A fresh instance is registered as a reload listener on each
 * AddReloadListenerEvent. Its m_6213_ empties every SERVER_ map, then reads each matching JSON
 * file: it stores per-dimension environment values and appends hologram planets under the
 * dimension that displays them. onDatapackSync builds a PlanetSyncPacket from those SERVER_ maps,
 * so the packet carries whatever m_6213_ last stored. All state is static and shared by every
 * instance.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PlanetSyncPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlanetManager implements ResourceManagerReloadListener {

    public static final Map<ResourceLocation, List<WorldPlanet>> CLIENT_WORLD_PLANETS = new HashMap<>();
    /**
     * Keyed by the dimension the hologram appears in (hologram_in_dimension), not by the planet's
     * own dimension; each list may hold several planets from different files.
     */
    public static final Map<ResourceLocation, List<WorldPlanet>> SERVER_WORLD_PLANETS = new HashMap<>();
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
    
    public static final Map<ResourceLocation, ResourceLocation> CLIENT_SKYBOXES = new HashMap<>();
    public static final Map<ResourceLocation, ResourceLocation> SERVER_SKYBOXES = new HashMap<>();

    public static final Map<ResourceLocation, ResourceLocation> SERVER_WORMHOLE_TEXTURES = new HashMap<>();
    public static final Map<ResourceLocation, Integer> SERVER_WORMHOLE_COLORS = new HashMap<>();

    private static final Gson GSON = new Gson();

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A new instance per event is harmless because m_6213_ only touches the static maps.
        event.addListener(new PlanetManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // SERVER_NO_FALL_DAMAGE, SERVER_WORMHOLE_TEXTURES and SERVER_WORMHOLE_COLORS are not
        // passed here, so those values never reach clients through this packet.
        PlanetSyncPacket packet = new PlanetSyncPacket(SERVER_SKYBOXES, SERVER_GRAVITY, SERVER_OXYGEN, SERVER_RADIATION, SERVER_ACID_RAIN, SERVER_BURNING, SERVER_WORLD_PLANETS);
        // A non-null player means a single player is being synced, so only that player gets the
        // packet; otherwise it goes to every connected player.
        if (event.getPlayer() != null) {
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(event::getPlayer), packet);
        } else {
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        }
    }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // All ten SERVER_ maps are cleared first, so a dimension whose file was removed leaves no
        // stale entry after the reload.
        SERVER_GRAVITY.clear(); SERVER_SKYBOXES.clear();
        SERVER_WORMHOLE_TEXTURES.clear(); SERVER_WORMHOLE_COLORS.clear();
        SERVER_OXYGEN.clear(); SERVER_RADIATION.clear();
        SERVER_ACID_RAIN.clear(); SERVER_WORLD_PLANETS.clear();
        SERVER_BURNING.clear(); SERVER_NO_FALL_DAMAGE.clear();

        // m_214159_ gets the "cws_planets" string and a filter that keeps only locations whose
        // m_135815_ ends in ".json".
        Map<ResourceLocation, Resource> files = resourceManager.m_214159_("cws_planets", path -> path.m_135815_().endsWith(".json"));

        for (Map.Entry<ResourceLocation, Resource> entry : files.entrySet()) {
            // Files whose m_135827_ is anything other than "corewithstuff" are skipped.
            if (!entry.getKey().m_135827_().equals("corewithstuff")) continue;

            // Try-with-resources closes the reader even when parsing below throws.
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                // "dimension" is required: without it, get returns null and getAsString throws, so
                // the catch below skips the whole file.
                String dimension = json.get("dimension").getAsString();
                String texture = json.has("texture") ? json.get("texture").getAsString() : "";
                String wormholeTex = json.has("wormhole_texture") ? json.get("wormhole_texture").getAsString() : "";
                // Missing keys fall back to defaults: gravity 1.0, oxygen true, and radiation,
                // acid rain, burning and fall-damage negation false.
                double gravity = json.has("gravity_multiplier") ? json.get("gravity_multiplier").getAsDouble() : 1.0;
                boolean hasOxygen = json.has("has_oxygen") ? json.get("has_oxygen").getAsBoolean() : true;
                boolean hasRadiation = json.has("has_radiation") && json.get("has_radiation").getAsBoolean();
                boolean hasAcidRain = json.has("has_acid_rain") && json.get("has_acid_rain").getAsBoolean();
                boolean isBurning = json.has("is_burning") && json.get("is_burning").getAsBoolean();
                boolean noFallDamage = json.has("negates_fall_damage") && json.get("negates_fall_damage").getAsBoolean();

                // An empty or absent texture stores no skybox entry, while the scalar maps below
                // always get one. When several files name the same dimension, the one iterated
                // last overwrites these entries.
                if (!texture.isEmpty()) SERVER_SKYBOXES.put(new ResourceLocation(dimension), new ResourceLocation(texture));
                if (!wormholeTex.isEmpty()) SERVER_WORMHOLE_TEXTURES.put(new ResourceLocation(dimension), new ResourceLocation(wormholeTex));
                
                // The default rim colour is used unless the value starts with "#". Integer.decode
                // then reads it as hex, e.g. "#FF8800" gives 0xFF8800 = 16746496. A malformed
                // value such as "#GG" throws, which ends this file after the skybox and
                // wormhole-texture entries above are already stored.
                int rimColor = 0x33CCFF;
                if (json.has("rim_color")) {
                    String hexString = json.get("rim_color").getAsString();
                    if (hexString.startsWith("#")) rimColor = Integer.decode(hexString);
                }
                SERVER_WORMHOLE_COLORS.put(new ResourceLocation(dimension), rimColor);

                SERVER_BURNING.put(new ResourceLocation(dimension), isBurning);
                SERVER_GRAVITY.put(new ResourceLocation(dimension), gravity);
                SERVER_OXYGEN.put(new ResourceLocation(dimension), hasOxygen);
                SERVER_RADIATION.put(new ResourceLocation(dimension), hasRadiation);
                SERVER_ACID_RAIN.put(new ResourceLocation(dimension), hasAcidRain);
                SERVER_NO_FALL_DAMAGE.put(new ResourceLocation(dimension), noFallDamage);

                // A hologram planet is added only when all three keys are present; otherwise the
                // file sets environment values only.
                if (json.has("hologram_in_dimension") && json.has("planet_texture") && json.has("planet_location")) {
                    ResourceLocation hostDim = new ResourceLocation(json.get("hologram_in_dimension").getAsString());
                    ResourceLocation destDim = new ResourceLocation(dimension);
                    String pTexture = json.get("planet_texture").getAsString();
                    
                    JsonArray locArray = json.getAsJsonArray("planet_location");
                    // planet_location must hold at least three numbers; a shorter array throws,
                    // and the file is dropped after its per-dimension values above are already
                    // stored.
                    double px = locArray.get(0).getAsDouble(), py = locArray.get(1).getAsDouble(), pz = locArray.get(2).getAsDouble();
                    float pSize = json.has("planet_size") ? json.get("planet_size").getAsFloat() : 20.0f;

                    List<PlanetRing> planetRings = new ArrayList<>(); 
                    
                    if (json.has("rings")) {
                        JsonArray ringsArray = json.getAsJsonArray("rings");
                        for (int i = 0; i < ringsArray.size(); i++) {
                            JsonObject ringObj = ringsArray.get(i).getAsJsonObject();
                            // Each ring needs a "texture"; speed defaults to 10.0, direction to
                            // "up", and destination stays null when absent.
                            ResourceLocation ringTex = new ResourceLocation(ringObj.get("texture").getAsString());
                            float speed = ringObj.has("rotation_speed") ? ringObj.get("rotation_speed").getAsFloat() : 10.0f;
                            String direction = ringObj.has("rotation_direction") ? ringObj.get("rotation_direction").getAsString() : "up";
                            
                            ResourceLocation ringDest = null;
                            if (ringObj.has("destination")) ringDest = new ResourceLocation(ringObj.get("destination").getAsString());
                            // The four-argument constructor is used, so tilt, radii, opacity and
                            // all meteor settings take PlanetRing's defaults.
                            planetRings.add(new PlanetRing(ringTex, speed, direction, ringDest));
                        }
                    }

                    // Planets are appended in file iteration order, and several files may add to
                    // the same host dimension's list.
                    SERVER_WORLD_PLANETS.computeIfAbsent(hostDim, k -> new ArrayList<>()).add(new WorldPlanet(destDim, new ResourceLocation(pTexture), px, py, pz, pSize, planetRings));
                }
            } catch (Exception e) { System.err.println("Failed to load planet file: " + entry.getKey()); }
        }
    }
}
