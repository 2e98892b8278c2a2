/*
 * Loads cosmic world data from data-pack JSON on each reload: universes, galaxies and black holes,
 * then galaxy overrides that patch galaxies already loaded. Results go into static server-side
 * maps shared by the whole class. On every reload the order is fixed: clear, load universes,
 * galaxies and black holes, add defaults, apply overrides, then merge planet membership read from
 * PlanetManager's maps. On datapack sync the membership merge runs again, and the server universe
 * and galaxy maps are sent as a CosmicSyncPacket. Lookup helpers then find galaxies by normalized
 * name or by system name.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.network.CosmicSyncPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

/**
 * Registering on the Forge event bus is what lets the two static handlers below receive
 * reload-listener and datapack-sync events.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CosmicManager implements ResourceManagerReloadListener {

    public static final ResourceLocation DEFAULT_UNIVERSE = new ResourceLocation("corewithstuff", "universe");
    public static final ResourceLocation DEFAULT_UNIVERSE_DIMENSION = new ResourceLocation("corewithstuff", "universe");
    public static final ResourceLocation DEFAULT_SPACE_DIMENSION = new ResourceLocation("corewithstuff", "space");

    /**
     * Each map keeps insertion order, so lookups that return the first match depend on the order
     * in which files were loaded.
     */
    public static final Map<ResourceLocation, UniverseDefinition> SERVER_UNIVERSES = new LinkedHashMap<>();
    /**
     * Only findClientGalaxyByName reads a client map here; nothing in this class writes either
     * client map.
     */
    public static final Map<ResourceLocation, UniverseDefinition> CLIENT_UNIVERSES = new LinkedHashMap<>();
    public static final Map<ResourceLocation, GalaxyDefinition> SERVER_GALAXIES = new LinkedHashMap<>();
    public static final Map<ResourceLocation, GalaxyDefinition> CLIENT_GALAXIES = new LinkedHashMap<>();
    /**
     * Keyed by dimension, not by black hole id, so each dimension holds at most one black hole,
     * and a later file for the same dimension replaces an earlier one.
     */
    public static final Map<ResourceLocation, BlackHoleOverride> SERVER_BLACK_HOLES = new LinkedHashMap<>();

    private static final Gson GSON = new Gson();

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The listener instance holds no state of its own, because every result lands in the
        // static maps.
        event.addListener(new CosmicManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Rebuilding before building the packet means the sent galaxies include planet membership
        // as PlanetManager's maps stand at sync time.
        rebuildMembershipFromPlanets();
        CosmicSyncPacket packet = new CosmicSyncPacket(SERVER_UNIVERSES, SERVER_GALAXIES);
        // When the event names a player, only that player gets the packet; otherwise every
        // connected player does.
        if (event.getPlayer() != null) {
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(event::getPlayer), packet);
        } else {
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        }
    }

    /**
     * Clearing first makes files that were deleted since the last reload disappear. Overrides run
     * after ensureDefaults so they can also target the default galaxy. The membership merge runs
     * last so it sees the final galaxy set.
     */
    @Override
    public void m_6213_(ResourceManager manager) {
        SERVER_UNIVERSES.clear();
        SERVER_GALAXIES.clear();
        SERVER_BLACK_HOLES.clear();
        loadUniverses(manager);
        loadGalaxies(manager);
        loadBlackHoles(manager);
        ensureDefaults();
        applyGalaxyOverrides(manager);
        rebuildMembershipFromPlanets();
    }

    /**
     * Each override is applied to the galaxy's current entry, so two overrides for the same id
     * stack in file iteration order. An override whose target is unknown is logged and skipped.
     */
    private static void applyGalaxyOverrides(ResourceManager manager) {
        Map<ResourceLocation, Resource> files =
                manager.m_214159_("cws_galaxy_overrides", PlanetManager::isContentFile);
        for (var entry : files.entrySet()) {
            // Any failure in one file, including a JSON syntax error, is caught per file, so the
            // remaining overrides still apply.
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                // Gson returns null for an empty file, which is skipped quietly rather than
                // reported as an error.
                if (json == null) {
                    continue;
                }
                GalaxyOverride override = GalaxyOverride.fromJson(json);
                // GalaxyOverride.fromJson may return null, and such files are skipped without a
                // message.
                if (override == null) {
                    continue;
                }
                GalaxyDefinition base = SERVER_GALAXIES.get(override.id);
                if (base == null) {
                    System.err.println("[CWS] Galaxy override targets unknown galaxy "
                            + override.id + " (" + entry.getKey() + ")");
                    continue;
                }
                SERVER_GALAXIES.put(override.id, override.apply(base));
            } catch (Exception failure) {
                System.err.println("[CWS] Failed to load galaxy override "
                        + entry.getKey() + ": " + failure.getMessage());
            }
        }
    }

    private static void loadUniverses(ResourceManager manager) {
        Map<ResourceLocation, Resource> files =
                manager.m_214159_("cws_universes", PlanetManager::isContentFile);
        for (var entry : files.entrySet()) {
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                if (json == null) continue;
                // Without an explicit id, the id comes from the file location through idFromFile.
                ResourceLocation id = json.has("id")
                        ? parseId(json.get("id").getAsString(), "universe id")
                        : idFromFile(entry.getKey(), "cws_universes");
                // display_name wins over name, which wins over the id's m_135815_ value.
                String name = string(json, "display_name", string(json, "name", id.m_135815_()));
                ResourceLocation dimension = json.has("dimension")
                        ? parseId(json.get("dimension").getAsString(), "universe dimension")
                        : DEFAULT_UNIVERSE_DIMENSION;
                // Every field is parsed before the removed flag is checked, so a removal file with
                // an invalid value throws, is logged, and removes nothing.
                double boundary = number(json, "boundary_radius", 2_000_000.0);
                double transitionHeight = number(json, "transition_height", 1850.0);
                int ambientColor = color(json, "ambient_color", 0xFF090B18);

                // removed: true drops an entry loaded from an earlier file with the same id. For
                // the default universe, ensureDefaults then puts it back.
                if (json.has("removed") && json.get("removed").getAsBoolean()) {
                    SERVER_UNIVERSES.remove(id);
                    continue;
                }
                SERVER_UNIVERSES.put(id, new UniverseDefinition(
                        id, name, dimension, boundary, transitionHeight, ambientColor
                ));
            } catch (Exception e) {
                System.err.println("[CWS] Failed to load universe " + entry.getKey() + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /** Black hole override authored for {@code dimension}, or null when the dimension hosts none. */
    public static BlackHoleOverride blackHoleFor(ResourceLocation dimension) {
        return SERVER_BLACK_HOLES.get(dimension);
    }

    private static void loadBlackHoles(ResourceManager manager) {
        Map<ResourceLocation, Resource> files =
                manager.m_214159_("cws_black_holes", PlanetManager::isContentFile);
        for (var entry : files.entrySet()) {
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                if (json == null) continue;
                // The id is kept in the override, but the map below stores the entry under its
                // dimension.
                ResourceLocation id = json.has("id")
                        ? parseId(json.get("id").getAsString(), "black hole id")
                        : idFromFile(entry.getKey(), "cws_black_holes");
                ResourceLocation dimension = json.has("dimension")
                        ? parseId(json.get("dimension").getAsString(), "black hole dimension")
                        : DEFAULT_SPACE_DIMENSION;

                // Boxed doubles stay null when no position is given, which lets the override tell
                // an absent position from one at zero.
                Double x = null, y = null, z = null;
                if (json.has("position")) {
                    JsonArray position = json.getAsJsonArray("position");
                    if (position.size() != 3) {
                        throw new IllegalArgumentException("position must contain exactly 3 numbers");
                    }
                    x = position.get(0).getAsDouble();
                    y = position.get(1).getAsDouble();
                    z = position.get(2).getAsDouble();
                }
                // Without an explicit flag, randomizing is on exactly when no position was given.
                // Given a position and no flag, it is off.
                boolean randomize = json.has("randomize_position")
                        ? json.get("randomize_position").getAsBoolean() : x == null;
                // The cast truncates, so 12.9 becomes 12. An absent key gives 0.
                int relocate = (int) number(json, "relocate_period_ticks", 0);

                // Removal is keyed by dimension, so it drops whatever black hole that dimension
                // holds, whatever its id.
                if (json.has("removed") && json.get("removed").getAsBoolean()) {
                    SERVER_BLACK_HOLES.remove(dimension);
                    continue;
                }
                // Optional visual fields stay null when absent, leaving those values to the
                // consumer of BlackHoleOverride.
                SERVER_BLACK_HOLES.put(dimension, new BlackHoleOverride(
                        id, dimension, x, y, z, randomize, relocate,
                        optionalFloat(json, "visual_scale"),
                        optionalFloat(json, "tilt_x"),
                        optionalFloat(json, "tilt_z"),
                        optionalFloat(json, "yaw"),
                        optionalFloat(json, "spin"),
                        json.has("mesh_seed") ? json.get("mesh_seed").getAsInt() : null,
                        json.has("disk_color")
                                ? PlanetManager.parseHexColor(json.get("disk_color").getAsString()) : null,
                        json.has("hidden") && json.get("hidden").getAsBoolean()
                ));
            } catch (Exception exception) {
                // As in the universe and galaxy loaders, a malformed file is logged and skipped, so
                // the rest of the cosmic data still loads.
                System.err.println("[CWS] Failed to load black hole " + entry.getKey() + ": " + exception.getMessage());
            }
        }
    }

    /**
     * Narrows the JSON number to float, and returns null rather than a default when the key is
     * missing.
     */
    private static Float optionalFloat(JsonObject json, String key) {
        return json.has(key) ? (float) json.get(key).getAsDouble() : null;
    }

    private static void loadGalaxies(ResourceManager manager) {
        Map<ResourceLocation, Resource> files =
                manager.m_214159_("cws_galaxies", PlanetManager::isContentFile);
        for (var entry : files.entrySet()) {
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                if (json == null) continue;
                ResourceLocation id = json.has("id")
                        ? parseId(json.get("id").getAsString(), "galaxy id")
                        : idFromFile(entry.getKey(), "cws_galaxies");
                String name = string(json, "display_name", string(json, "name", id.m_135815_()));
                ResourceLocation universe = json.has("universe")
                        ? parseId(json.get("universe").getAsString(), "galaxy universe")
                        : DEFAULT_UNIVERSE;
                ResourceLocation spaceDimension = json.has("space_dimension")
                        ? parseId(json.get("space_dimension").getAsString(), "space_dimension")
                        : DEFAULT_SPACE_DIMENSION;
                ResourceLocation renderDimension = json.has("render_dimension")
                        ? parseId(json.get("render_dimension").getAsString(), "render_dimension")
                        : null;
                // A missing position, or one without exactly three numbers, falls back to
                // Vec3.f_82478_. An entry_position that is present but malformed has no fallback,
                // so the whole file fails.
                Vec3 position = vec3(json, "position", Vec3.f_82478_);
                Vec3 entryPosition = json.has("entry_position") ? vec3(json, "entry_position", null) : null;

                float size = (float) number(json, "size", 1400.0);
                int primary = color(json, "primary_color", 0xFF6BD5FF);
                int secondary = color(json, "secondary_color", 0xFF8A5BFF);
                int core = color(json, "core_color", 0xFFFFF2D0);
                GalaxyDefinition.Type type = GalaxyDefinition.Type.parse(string(json, "type", "spiral"));
                float rotationSpeed = (float) number(json, "rotation_speed", 0.004);
                float tilt = (float) number(json, "tilt", 18.0);
                // The default arm count depends on the parsed type: 2 for BARRED_SPIRAL, 4 for any
                // other type.
                int arms = (int) number(json, "arm_count", type == GalaxyDefinition.Type.BARRED_SPIRAL ? 2 : 4);
                float brightness = (float) number(json, "brightness", 1.0);
                // The default seed comes from the id's hash. The remainder lies between -99999 and
                // 99999, and abs makes it 0 to 99999; for example, hash -1234567 gives -34567,
                // then 34567.
                float seed = (float) number(json, "seed", Math.abs(id.hashCode() % 100000));
                // The default grows with size but never drops below 350. A size of 1400 gives 490,
                // while a size of 800 gives 280, raised to 350.
                double enterRadius = number(json, "enter_radius", Math.max(350.0, size * 0.35));
                GalaxyDefinition.SystemExitMode systemExitMode =
                        GalaxyDefinition.SystemExitMode.parse(string(json, "system_exit_mode", "button"));
                double systemExitRadius = number(json, "system_exit_radius", 0.0);
                double systemExitHeight = number(json, "system_exit_height", 0.0);
                double systemEntryDistance = number(json, "system_entry_distance", 12000.0);
                // These are the membership lists as declared in JSON; rebuildMembershipFromPlanets
                // later adds to systems and planets. One invalid id in planets or planet_files
                // fails the whole galaxy file.
                List<String> systems = stringList(json, "systems");
                List<ResourceLocation> planets = idList(json, "planets");
                List<ResourceLocation> planetFiles = idList(json, "planet_files");

                if (json.has("removed") && json.get("removed").getAsBoolean()) {
                    SERVER_GALAXIES.remove(id);
                    continue;
                }
                SERVER_GALAXIES.put(id, new GalaxyDefinition(
                        id, name, universe, spaceDimension, position, entryPosition, size,
                        primary, secondary, core, type, rotationSpeed, tilt,
                        arms, brightness, seed, enterRadius, systemExitMode, systemExitRadius,
                        systemExitHeight, systemEntryDistance, systems, planets, planetFiles,
                        renderDimension
                ));
            } catch (Exception e) {
                System.err.println("[CWS] Failed to load galaxy " + entry.getKey() + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The default universe is added only if no file defined that id. The Milky Way is added only
     * when no galaxy loaded at all, so any loaded galaxy, even one in another universe, suppresses
     * it.
     */
    private static void ensureDefaults() {
        SERVER_UNIVERSES.computeIfAbsent(DEFAULT_UNIVERSE, id -> new UniverseDefinition(
                id, "Local Universe", DEFAULT_UNIVERSE_DIMENSION, 2_000_000.0, 1850.0, 0xFF090B18
        ));

        if (SERVER_GALAXIES.isEmpty()) {
            SERVER_GALAXIES.put(new ResourceLocation("corewithstuff", "milky_way"), new GalaxyDefinition(
                    new ResourceLocation("corewithstuff", "milky_way"), "Milky Way", DEFAULT_UNIVERSE,
                    DEFAULT_SPACE_DIMENSION, new Vec3(0, 256, 0), null, 1800.0f,
                    0xFF73C7FF, 0xFF8E65FF, 0xFFFFF0C8, GalaxyDefinition.Type.BARRED_SPIRAL,
                    0.0035f, 20.0f, 4, 1.0f, 1337.0f, 650.0,
                    GalaxyDefinition.SystemExitMode.BUTTON, 0.0, 0.0, 12000.0,
                    List.of("Sol"), List.of(), List.of()
            ));
        }
    }

    /**
     * Merges each galaxy's declared systems and planets with planets that name this galaxy in
     * PlanetManager and planets reached through its planet_files. The sets keep declared entries
     * first, append new ones, and drop duplicates, so running this on both reload and every sync
     * does not grow the lists when the planet data is unchanged.
     */
    public static void rebuildMembershipFromPlanets() {
        if (SERVER_GALAXIES.isEmpty()) return;

        Map<ResourceLocation, GalaxyDefinition> rebuilt = new LinkedHashMap<>();
        for (GalaxyDefinition original : SERVER_GALAXIES.values()) {
            LinkedHashSet<String> systems = new LinkedHashSet<>(original.systems);
            LinkedHashSet<ResourceLocation> planets = new LinkedHashSet<>(original.planets);

            for (var entry : PlanetManager.SERVER_PLANET_GALAXY.entrySet()) {
                String declared = entry.getValue();
                // The declared galaxy is matched through normalize, so "Milky Way", "milky_way"
                // and "corewithstuff:milky_way" all select a galaxy with id
                // corewithstuff:milky_way. A value matching several galaxies adds the planet to
                // each.
                if (!matchesGalaxy(original, declared)) continue;
                planets.add(entry.getKey());
                String system = PlanetManager.SERVER_PLANET_SYSTEM.get(entry.getKey());
                // A blank or missing system name is not added, so planets without a system
                // contribute only their dimension.
                if (system != null && !system.isBlank()) systems.add(system);
            }
            for (ResourceLocation file : original.planetFiles) {
                // A planet file that PlanetManager did not map to a dimension is skipped silently.
                ResourceLocation dim = PlanetManager.SERVER_PLANET_FILE_TO_DIMENSION.get(file);
                if (dim != null) {
                    planets.add(dim);
                    String system = PlanetManager.SERVER_PLANET_SYSTEM.get(dim);
                    if (system != null && !system.isBlank()) systems.add(system);
                }
            }

            // Every field is copied unchanged except systems and planets. planetFiles keeps the
            // declared list, so the next rebuild starts from the same inputs.
            rebuilt.put(original.id, new GalaxyDefinition(
                    original.id, original.displayName, original.universe, original.spaceDimension,
                    original.position, original.entryPosition, original.size, original.primaryColor,
                    original.secondaryColor, original.coreColor, original.type, original.rotationSpeed,
                    original.tilt, original.armCount, original.brightness, original.seed,
                    original.enterRadius, original.systemExitMode, original.systemExitRadius,
                    original.systemExitHeight, original.systemEntryDistance, new ArrayList<>(systems), new ArrayList<>(planets),
                    original.planetFiles, original.renderDimension
            ));
        }
        // Refilling the same map, rather than swapping in a new one, keeps the public field
        // pointing at a single map. The rebuilt map preserves the original galaxy order.
        SERVER_GALAXIES.clear();
        SERVER_GALAXIES.putAll(rebuilt);
    }

    /**
     * Returns the first galaxy in load order whose display name or id matches after normalize, or
     * null.
     */
    public static GalaxyDefinition findServerGalaxyByName(String name) {
        if (name == null) return null;
        for (GalaxyDefinition galaxy : SERVER_GALAXIES.values()) {
            if (matchesGalaxy(galaxy, name)) return galaxy;
        }
        return null;
    }

    public static GalaxyDefinition findClientGalaxyByName(String name) {
        if (name == null) return null;
        for (GalaxyDefinition galaxy : CLIENT_GALAXIES.values()) {
            if (matchesGalaxy(galaxy, name)) return galaxy;
        }
        return null;
    }

    /**
     * Compares system names case-insensitively but without normalize, so "sol" finds "Sol" while
     * "Sol-A" does not find "SolA". The first galaxy in map order listing the system wins.
     */
    public static GalaxyDefinition findServerGalaxyForSystem(String system) {
        if (system == null) return null;
        for (GalaxyDefinition galaxy : SERVER_GALAXIES.values()) {
            for (String candidate : galaxy.systems) {
                if (candidate.equalsIgnoreCase(system)) return galaxy;
            }
        }
        return null;
    }

    /**
     * A value matches when it equals, after normalize, the display name, the id's m_135815_ value,
     * or the full id string.
     */
    private static boolean matchesGalaxy(GalaxyDefinition galaxy, String value) {
        if (value == null) return false;
        String normalized = normalize(value);
        return normalize(galaxy.displayName).equals(normalized)
                || normalize(galaxy.id.m_135815_()).equals(normalized)
                || normalize(galaxy.id.toString()).equals(normalized);
    }

    /**
     * Lowercases and strips underscores, hyphens and spaces; "Milky_Way" becomes "milkyway".
     * Colons are kept, so a full id only matches the full id form. Null becomes an empty string.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT)
                .replace("_", "").replace("-", "").replace(" ", "");
    }

    /**
     * Strips the folder prefix and the .json suffix from the value m_135815_ returns, and keeps
     * the file's namespace. For example, cws_galaxies/local/andromeda.json becomes
     * local/andromeda.
     */
    private static ResourceLocation idFromFile(ResourceLocation file, String folder) {
        String path = file.m_135815_();
        String prefix = folder + "/";
        if (path.startsWith(prefix)) path = path.substring(prefix.length());
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        return new ResourceLocation(file.m_135827_(), path);
    }

    private static ResourceLocation parseId(String value, String field) {
        // A null result means the string is not a valid location. It is turned into an exception
        // naming the field, so the loader's log says which value failed.
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) throw new IllegalArgumentException("Invalid " + field + ": " + value);
        return id;
    }

    /**
     * A present key whose value is an array or object makes getAsString throw, failing the file
     * instead of using the fallback.
     */
    private static String string(JsonObject json, String key, String fallback) {
        return json.has(key) ? json.get(key).getAsString() : fallback;
    }

    private static double number(JsonObject json, String key, double fallback) {
        return json.has(key) ? json.get(key).getAsDouble() : fallback;
    }

    /**
     * Colors are hex strings parsed by PlanetManager.parseHexColor, so a bare JSON number is read
     * as its string form.
     */
    private static int color(JsonObject json, String key, int fallback) {
        return json.has(key) ? PlanetManager.parseHexColor(json.get(key).getAsString()) : fallback;
    }

    private static Vec3 vec3(JsonObject json, String key, Vec3 fallback) {
        // A missing key yields null and takes the fallback path. A key whose value is not an array
        // throws instead.
        JsonArray array = json.getAsJsonArray(key);
        if (array == null || array.size() != 3) {
            if (fallback == null) throw new IllegalArgumentException(key + " must have 3 numbers");
            return fallback;
        }
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    /**
     * An absent key gives an immutable empty list, and a present one gives a new mutable list.
     */
    private static List<String> stringList(JsonObject json, String key) {
        if (!json.has(key)) return List.of();
        List<String> out = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    private static List<ResourceLocation> idList(JsonObject json, String key) {
        if (!json.has(key)) return List.of();
        List<ResourceLocation> out = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray(key)) out.add(parseId(e.getAsString(), key));
        return out;
    }
}
