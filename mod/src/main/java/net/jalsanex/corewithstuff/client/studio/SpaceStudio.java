package net.jalsanex.corewithstuff.client.studio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.events.BlackHoleRenderer;
import net.jalsanex.corewithstuff.common.BodyOverride;
import net.jalsanex.corewithstuff.common.DimensionOverride;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.SkySettings;
import net.jalsanex.corewithstuff.common.StudioBody;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleConstants;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleOverride;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyCodec;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyOverride;

/**
 * Client-side state for the space studio.
 *
 * Edits shadow the synced planet lists on read, the {@code selected} id tracks
 * the current body, and the studio clock drives playback while the studio is open.
 */
public final class SpaceStudio {
    /** Studio edits keyed by target body, substituted onto every synced list read. */
    private static final Map<ResourceLocation, WorldPlanet> EDITS = new LinkedHashMap<>();

    private static final Map<ResourceLocation, WorldPlanet> ORIGINALS = new LinkedHashMap<>();

    private static boolean active;
    private static ResourceLocation selected;
    private static int generation;
    private static boolean frozen;
    /** Playback speed multiplier; 1.0 is the in-game orbit speed. */
    private static double speed = 1.0;
    private static double studioTime = Double.NaN;
    private static double lastLevelTime = Double.NaN;

    private SpaceStudio() {
    }

    /** Whether the studio is open. */
    public static boolean active() {
        return active;
    }

    /** Opens or closes the studio. Closing resets playback to live so nothing is left frozen. */
    public static void setActive(boolean value) {
        if (active == value) {
            return;
        }
        active = value;
        // Every state change bumps generation so readers that cache derived data can compare it
        // and rebuild; any new mutation should bump it too.
        generation++;
        if (!value) {
            frozen = false;
            speed = 1.0;
            studioTime = Double.NaN;
            lastLevelTime = Double.NaN;
        }
    }

    public static int generation() {
        return generation;
    }

    public static ResourceLocation selected() {
        return selected;
    }

    /** Selects a body; null deselects. */
    public static void select(ResourceLocation id) {
        selected = id;
    }

    public static boolean frozen() {
        return frozen;
    }

    public static void setFrozen(boolean value) {
        frozen = value;
    }

    public static double speed() {
        return speed;
    }

    public static void setSpeed(double value) {
        // Speed is clamped to 0..4096; 0 behaves like a pause without setting the frozen flag, and
        // negative values can never run orbits backwards.
        speed = Math.max(0.0, Math.min(4096.0, value));
    }

    /**
     * The planet clock the orbit math should consume. While the studio is active it
     * is the studio's own advancing clock (frozen or sped up); while closed it is
     * simply the live game time, so normal play is untouched.
     */
    public static double time(double levelTime) {
        // While closed the studio clock is cleared and level time is tracked, so reopening starts
        // again from the live time instead of a stale studio value.
        if (!active) {
            studioTime = Double.NaN;
            lastLevelTime = levelTime;
            return levelTime;
        }
        // First call after opening seeds the studio clock from live time, so opening the studio
        // shows no jump.
        if (Double.isNaN(studioTime)) {
            studioTime = levelTime;
            lastLevelTime = levelTime;
            return studioTime;
        }

        // The first active call after a close leaves lastLevelTime NaN only if time was never
        // called while closed; a NaN gap counts as zero ticks so the clock starts where it is.
        double advanced = Double.isNaN(lastLevelTime) ? 0.0 : levelTime - lastLevelTime;
        lastLevelTime = levelTime;
        // Level time can step backwards, for example after a time command; a negative gap is
        // treated as no time passing so the studio clock never runs in reverse.
        if (advanced < 0.0) {
            advanced = 0.0;
        }

        // Any jump over 100 ticks, such as a dimension change or a server time set, is dropped
        // rather than played back, so the orbit does not lurch; for example a gap of 6000 ticks at
        // speed 4 adds nothing instead of 24000.
        if (advanced > 100.0) {
            advanced = 0.0;
        }
        if (!frozen) {
            // Speed scales only the real gap: 2 ticks of level time at speed 8 move the studio
            // clock by 16, and while frozen the gap is read and discarded so unfreezing does not
            // catch up.
            studioTime += advanced * speed;
        }
        return studioTime;
    }

    /** Shifts the studio clock by the given ticks; ignored until the clock has started. */
    public static void nudgeTime(double ticks) {
        if (Double.isNaN(studioTime)) {
            return;
        }
        studioTime += ticks;
    }

    public static double studioTime() {
        return studioTime;
    }

    public static boolean hasEdits() {
        return !EDITS.isEmpty();
    }

    public static int editCount() {
        return EDITS.size();
    }

    public static boolean isEdited(ResourceLocation id) {
        return id != null && EDITS.containsKey(id);
    }

    /** The pristine synced body before any studio edit. */
    public static WorldPlanet original(ResourceLocation id) {
        return id == null ? null : ORIGINALS.get(id);
    }

    /**
     * Replaces a single synced body with its studio-edited copy, returning the same
     * instance untouched when there is nothing to apply.
     */
    public static WorldPlanet substitute(WorldPlanet body) {
        if (body == null || body.destination == null || EDITS.isEmpty()) {
            return body;
        }

        WorldPlanet edited = EDITS.get(body.destination);
        if (edited == null) {
            return body;
        }

        // The first synced instance seen for an edited id is kept as the original; later syncs do
        // not overwrite it, so revert compares against the pre-studio body.
        ORIGINALS.putIfAbsent(body.destination, body);
        return edited;
    }

    /**
     * Substitutes the whole list in one pass, allocating a new list only when any
     * edit exists.
     */
    public static List<WorldPlanet> apply(List<WorldPlanet> bodies) {
        // With no edits the caller's own list is returned, not a copy, so callers must not assume
        // they may mutate the result.
        if (bodies == null || bodies.isEmpty() || EDITS.isEmpty()) {
            return bodies;
        }

        List<WorldPlanet> out = new ArrayList<>(bodies.size());
        for (WorldPlanet body : bodies) {
            out.add(substitute(body));
        }
        return out;
    }

    /** Records or refreshes an edit; the original is remembered only on first touch. */
    public static void edit(WorldPlanet original, WorldPlanet updated) {
        // The client sync list is updated before the id check, and under the host where the
        // original currently sits so the edit never moves the body to another dimension.
        if (original != null && updated != null) {
            putClientBody(clientHostOf(original.destination), updated);
        }
        if (updated == null || updated.destination == null) {
            return;
        }

        if (original != null) {
            // putIfAbsent keeps the first original across repeated edits of the same body.
            ORIGINALS.putIfAbsent(updated.destination, original);
        }
        EDITS.put(updated.destination, updated);
        generation++;
    }

    /** Drops one body's edit. */
    public static void revert(ResourceLocation id) {
        if (id == null) {
            return;
        }

        if (EDITS.remove(id) != null) {
            restoreClientOriginal(id);
            generation++;
        }
    }

    /** Puts a body's stored original back in the client sync list under its current host. */
    private static void restoreClientOriginal(ResourceLocation id) {
        WorldPlanet original = ORIGINALS.get(id);
        if (original != null) {
            putClientBody(clientHostOf(id), original);
        }
    }

    /** Full session wipe: every edit, creation, override, the undo history and the clock; also closes the studio. */
    public static void resetAll() {
        // Created bodies, galaxies, sky overrides and dimension edits were written into shared
        // client maps, so they are removed or restored there before the studio's own maps are
        // cleared; clearing first would lose the keys needed to find them.
        for (ResourceLocation id : CREATED.keySet()) {
            dropClientBody(id);
        }
        for (ResourceLocation id : CREATED_GALAXIES.keySet()) {
            CosmicManager.CLIENT_GALAXIES.remove(id);
        }
        for (ResourceLocation dimension : SKY_ORIGINALS.keySet()) {
            SkySettings.CLIENT.remove(dimension);
        }
        for (ResourceLocation dimension : new ArrayList<>(DIMENSION_ORIGINALS.keySet())) {
            revertDimension(dimension);
        }
        EDITS.clear();
        ORIGINALS.clear();
        GALAXY_EDITS.clear();
        GALAXY_ORIGINALS.clear();
        CREATED.clear();
        CREATED_GALAXIES.clear();
        DIMENSION_ORIGINALS.clear();
        SKY_ORIGINALS.clear();
        BLACK_HOLES.clear();
        UNDO.clear();
        UNDO_GALAXIES.clear();
        createdCounter = 0;
        createdGalaxyCounter = 0;
        selected = null;
        liveOriginal = null;
        liveDimension = null;
        active = false;
        frozen = false;
        speed = 1.0;
        studioTime = Double.NaN;
        lastLevelTime = Double.NaN;
        generation++;
    }

    /** Drops every body and galaxy edit and every created body at once. */
    public static void revertAll() {
        if (EDITS.isEmpty() && GALAXY_EDITS.isEmpty() && CREATED.isEmpty()) {
            return;
        }

        // Unlike resetAll, this leaves ORIGINALS, dimension, sky and black hole state in place;
        // edited bodies go back to their originals and created bodies leave the client sync list.
        for (ResourceLocation id : EDITS.keySet()) {
            restoreClientOriginal(id);
        }
        for (ResourceLocation id : CREATED.keySet()) {
            dropClientBody(id);
        }
        EDITS.clear();
        GALAXY_EDITS.clear();
        CREATED.clear();
        generation++;
    }

    /** Authored galaxy edits keyed by galaxy id, substituted onto the synced definition on read. */
    private static final Map<ResourceLocation, GalaxyDefinition> GALAXY_EDITS = new LinkedHashMap<>();

    private static final Map<ResourceLocation, GalaxyDefinition> GALAXY_ORIGINALS = new LinkedHashMap<>();

    public static boolean isGalaxyEdited(ResourceLocation id) {
        return id != null && GALAXY_EDITS.containsKey(id);
    }

    /** The pristine synced galaxy before any studio edit. */
    public static GalaxyDefinition galaxyOriginal(ResourceLocation id) {
        return id == null ? null : GALAXY_ORIGINALS.get(id);
    }

    /** Substitutes a galaxy with its studio-edited copy, or the same instance untouched. */
    public static GalaxyDefinition substituteGalaxy(GalaxyDefinition galaxy) {
        if (galaxy == null || galaxy.id == null || GALAXY_EDITS.isEmpty()) {
            return galaxy;
        }

        GalaxyDefinition edited = GALAXY_EDITS.get(galaxy.id);
        if (edited == null) {
            return galaxy;
        }

        // As with bodies, the first synced galaxy for an id is kept as the original.
        GALAXY_ORIGINALS.putIfAbsent(galaxy.id, galaxy);
        return edited;
    }

    /** Records or refreshes a galaxy edit; the original is remembered only on first touch. */
    public static void editGalaxy(GalaxyDefinition original, GalaxyDefinition updated) {
        if (updated == null || updated.id == null) {
            return;
        }

        if (original != null) {
            GALAXY_ORIGINALS.putIfAbsent(updated.id, original);
        }
        GALAXY_EDITS.put(updated.id, updated);
        generation++;
    }

    public static void revertGalaxy(ResourceLocation id) {
        if (id == null) {
            return;
        }
        if (GALAXY_EDITS.remove(id) != null) {
            generation++;
        }
    }

    public static int galaxyEditCount() {
        return GALAXY_EDITS.size();
    }

    public static Map<ResourceLocation, GalaxyDefinition> galaxyEdits() {
        return GALAXY_EDITS;
    }

    /** A body the studio created from scratch, with the dimension that hosts it. */
    public record Created(ResourceLocation host, WorldPlanet body) {
    }

    private static final Map<ResourceLocation, Created> CREATED = new LinkedHashMap<>();
    private static int createdCounter;

    /** Pre-studio dimension-wide values, captured on first touch and restored by revert. */
    public record DimensionSnapshot(
        ResourceLocation skybox, Boolean coreSkybox, Double gravity,
        Boolean oxygen, Boolean radiation, Boolean acidRain, Boolean burning,
        Boolean bedWorks, Boolean noFall, Boolean lighting,
        Boolean meteors, Boolean structures
    ) {
    }

    private static final Map<ResourceLocation, DimensionSnapshot> DIMENSION_ORIGINALS = new LinkedHashMap<>();

    /**
     * Absent entries are captured as null, so a restore can tell "never set" apart from an
     * explicit false and remove the key instead of writing a default.
     */
    private static DimensionSnapshot capture(ResourceLocation dimension) {
        return new DimensionSnapshot(
            PlanetManager.CLIENT_SKYBOXES.get(dimension),
            PlanetManager.CLIENT_USE_CORE_SKYBOX.get(dimension),
            PlanetManager.CLIENT_GRAVITY.get(dimension),
            PlanetManager.CLIENT_OXYGEN.get(dimension),
            PlanetManager.CLIENT_RADIATION.get(dimension),
            PlanetManager.CLIENT_ACID_RAIN.get(dimension),
            PlanetManager.CLIENT_BURNING.get(dimension),
            PlanetManager.CLIENT_BED_WORKS.get(dimension),
            PlanetManager.CLIENT_NO_FALL_DAMAGE.get(dimension),
            PlanetManager.CLIENT_CUSTOM_LIGHTING.get(dimension),
            PlanetManager.CLIENT_ENVIRONMENT_METEORS.get(dimension),
            PlanetManager.CLIENT_DISTANT_STRUCTURES.get(dimension)
        );
    }

    /**
     * A null value removes the key, letting the client map fall back to its default rather than
     * keep a studio value.
     */
    private static <T> void restore(Map<ResourceLocation, T> map, ResourceLocation key, T value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    private static void noteDimension(ResourceLocation dimension) {
        if (dimension == null) {
            return;
        }
        // Only the first touch captures values; later edits keep the pre-studio snapshot.
        DIMENSION_ORIGINALS.computeIfAbsent(dimension, SpaceStudio::capture);
        generation++;
    }

    public static boolean isDimensionEdited(ResourceLocation dimension) {
        return DIMENSION_ORIGINALS.containsKey(dimension);
    }

    public static int dimensionEditCount() {
        return DIMENSION_ORIGINALS.size();
    }

    public static void setSkybox(ResourceLocation dimension, ResourceLocation texture) {
        // noteDimension must run before the write, otherwise the snapshot would capture the studio
        // value as the original.
        noteDimension(dimension);
        restore(PlanetManager.CLIENT_SKYBOXES, dimension, texture);
    }

    /**
     * Sets one of the ten dimension flags by index:
     * 0 coreSkybox, 1 oxygen, 2 radiation, 3 acidRain, 4 burning, 5 bedWorks,
     * 6 noFallDamage, 7 lighting, 8 meteors, 9 structures.
     */
    public static void setDimensionFlag(ResourceLocation dimension, int slot, boolean value) {
        noteDimension(dimension);
        // Unknown slots write nothing but still mark the dimension as edited.
        switch (slot) {
            case 0 -> PlanetManager.CLIENT_USE_CORE_SKYBOX.put(dimension, value);
            case 1 -> PlanetManager.CLIENT_OXYGEN.put(dimension, value);
            case 2 -> PlanetManager.CLIENT_RADIATION.put(dimension, value);
            case 3 -> PlanetManager.CLIENT_ACID_RAIN.put(dimension, value);
            case 4 -> PlanetManager.CLIENT_BURNING.put(dimension, value);
            case 5 -> PlanetManager.CLIENT_BED_WORKS.put(dimension, value);
            case 6 -> PlanetManager.CLIENT_NO_FALL_DAMAGE.put(dimension, value);
            case 7 -> PlanetManager.CLIENT_CUSTOM_LIGHTING.put(dimension, value);
            case 8 -> PlanetManager.CLIENT_ENVIRONMENT_METEORS.put(dimension, value);
            case 9 -> PlanetManager.CLIENT_DISTANT_STRUCTURES.put(dimension, value);
        }
    }

    /** Reads one dimension flag by the same index as {@link #setDimensionFlag}, reporting defaults. */
    public static boolean dimensionFlag(ResourceLocation dimension, int slot) {
        return switch (slot) {
            // Slots 0, 7 and 9 use PlanetManager's own readers; the others fall back to the
            // defaults listed here when the key is absent.
            case 0 -> PlanetManager.usesCoreSkybox(dimension);
            case 1 -> flag(PlanetManager.CLIENT_OXYGEN, dimension, true);
            case 2 -> flag(PlanetManager.CLIENT_RADIATION, dimension, false);
            case 3 -> flag(PlanetManager.CLIENT_ACID_RAIN, dimension, false);
            case 4 -> flag(PlanetManager.CLIENT_BURNING, dimension, false);
            case 5 -> flag(PlanetManager.CLIENT_BED_WORKS, dimension, true);
            case 6 -> flag(PlanetManager.CLIENT_NO_FALL_DAMAGE, dimension, false);
            case 7 -> PlanetManager.usesCustomLighting(dimension);
            case 8 -> flag(PlanetManager.CLIENT_ENVIRONMENT_METEORS, dimension, false);
            case 9 -> PlanetManager.usesDistantStructures(dimension);
            default -> false;
        };
    }

    private static boolean flag(Map<ResourceLocation, Boolean> map, ResourceLocation key, boolean fallback) {
        Boolean value = map.get(key);
        return value == null ? fallback : value;
    }

    public static double dimensionGravity(ResourceLocation dimension) {
        Double value = PlanetManager.CLIENT_GRAVITY.get(dimension);
        return value == null ? 1.0 : value;
    }

    public static ResourceLocation dimensionSkybox(ResourceLocation dimension) {
        return PlanetManager.CLIENT_SKYBOXES.get(dimension);
    }

    /**
     * Whether the synced body standing for {@code dimension} shows its sky bodies;
     * true when no such body is found.
     */
    public static boolean skyBodiesVisible(ResourceLocation dimension) {
        WorldPlanet standing = null;
        for (List<WorldPlanet> hosted : PlanetManager.CLIENT_WORLD_PLANETS.values()) {
            if (hosted == null) {
                continue;
            }
            for (WorldPlanet body : hosted) {
                // If several hosts list the same destination, the last one found wins; dimension
                // must not be null.
                if (body != null && dimension.equals(body.destination)) {
                    standing = body;
                }
            }
        }
        return standing == null || standing.showsSkyBodies();
    }

    public static void setSkyBodies(ResourceLocation dimension, boolean value) {
        WorldPlanet current = null;
        for (List<WorldPlanet> hosted : PlanetManager.CLIENT_WORLD_PLANETS.values()) {
            if (hosted == null) {
                continue;
            }
            for (WorldPlanet body : hosted) {
                if (body != null && dimension.equals(body.destination)) {
                    current = body;
                }
            }
        }
        if (current == null) {
            return;
        }

        // A copy with identical geometry is made so the sky-bodies flag can be changed without
        // mutating the synced instance.
        WorldPlanet updated = current.withStudioEdits(
            current.x, current.y, current.z, current.size, current.tiltX, current.tiltY,
            current.rotationSpeed, current.emissive, current.atmosphereColor, current.atmosphereThickness,
            current.orbitRadius, current.orbitSpeed, current.orbitPhase, current.orbitInclination
        );
        updated.showsSkyBodies(value);
        // The stored original is preferred so a second toggle does not record an already-edited
        // body as the original.
        edit(original(dimension) == null ? current : original(dimension), updated);
    }

    /** Turns on the core skybox and the sky bodies of a dimension where they are off. */
    public static void makeSkyVisible(ResourceLocation dimension) {
        if (dimension == null) {
            return;
        }

        if (!PlanetManager.usesCoreSkybox(dimension)) {
            setDimensionFlag(dimension, 0, true);
        }
        if (!skyBodiesVisible(dimension)) {
            setSkyBodies(dimension, true);
        }
    }

    public static void setDimensionGravity(ResourceLocation dimension, double value) {
        noteDimension(dimension);
        PlanetManager.CLIENT_GRAVITY.put(dimension, value);
    }

    public static void revertDimension(ResourceLocation dimension) {
        // Removing the snapshot first makes a second revert a no-op.
        DimensionSnapshot original = DIMENSION_ORIGINALS.remove(dimension);
        if (original == null) {
            return;
        }

        restore(PlanetManager.CLIENT_SKYBOXES, dimension, original.skybox());
        restore(PlanetManager.CLIENT_USE_CORE_SKYBOX, dimension, original.coreSkybox());
        restore(PlanetManager.CLIENT_GRAVITY, dimension, original.gravity());
        restore(PlanetManager.CLIENT_OXYGEN, dimension, original.oxygen());
        restore(PlanetManager.CLIENT_RADIATION, dimension, original.radiation());
        restore(PlanetManager.CLIENT_ACID_RAIN, dimension, original.acidRain());
        restore(PlanetManager.CLIENT_BURNING, dimension, original.burning());
        restore(PlanetManager.CLIENT_BED_WORKS, dimension, original.bedWorks());
        restore(PlanetManager.CLIENT_NO_FALL_DAMAGE, dimension, original.noFall());
        restore(PlanetManager.CLIENT_CUSTOM_LIGHTING, dimension, original.lighting());
        restore(PlanetManager.CLIENT_ENVIRONMENT_METEORS, dimension, original.meteors());
        restore(PlanetManager.CLIENT_DISTANT_STRUCTURES, dimension, original.structures());
        generation++;
    }

    /**
     * Current client dimension values for every edited dimension, shaped like the
     * server-side overrides for export.
     */
    public static List<DimensionOverride> dimensionOverrides() {
        List<DimensionOverride> out = new ArrayList<>();
        // Only dimensions touched by the studio are exported, with their current values, not the
        // originals.
        for (ResourceLocation dimension : DIMENSION_ORIGINALS.keySet()) {
            out.add(new DimensionOverride(
                dimension, true,
                PlanetManager.CLIENT_SKYBOXES.get(dimension),
                PlanetManager.CLIENT_USE_CORE_SKYBOX.get(dimension),
                PlanetManager.CLIENT_GRAVITY.get(dimension),
                PlanetManager.CLIENT_OXYGEN.get(dimension),
                PlanetManager.CLIENT_RADIATION.get(dimension),
                PlanetManager.CLIENT_ACID_RAIN.get(dimension),
                PlanetManager.CLIENT_BURNING.get(dimension),
                PlanetManager.CLIENT_BED_WORKS.get(dimension),
                PlanetManager.CLIENT_NO_FALL_DAMAGE.get(dimension),
                PlanetManager.CLIENT_CUSTOM_LIGHTING.get(dimension),
                PlanetManager.CLIENT_ENVIRONMENT_METEORS.get(dimension),
                PlanetManager.CLIENT_DISTANT_STRUCTURES.get(dimension)
            ));
        }
        return out;
    }

    /** Galaxies the studio created, kept apart from the synced definitions. */
    private static final Map<ResourceLocation, GalaxyDefinition> CREATED_GALAXIES = new LinkedHashMap<>();
    private static int createdGalaxyCounter;

    public static Map<ResourceLocation, GalaxyDefinition> createdGalaxies() {
        return CREATED_GALAXIES;
    }

    public static boolean isCreatedGalaxy(ResourceLocation id) {
        return CREATED_GALAXIES.containsKey(id);
    }

    /** Creates a new galaxy under a free id and registers it with the client galaxies. */
    public static GalaxyDefinition createGalaxy(ResourceLocation universe, ResourceLocation dimension, Vec3 position) {
        ResourceLocation id = freeGalaxyId();
        GalaxyDefinition created = GalaxyCodec.create(id, universe, CosmicManager.DEFAULT_SPACE_DIMENSION, dimension, position);
        CREATED_GALAXIES.put(id, created);
        CosmicManager.CLIENT_GALAXIES.put(id, created);
        generation++;
        return created;
    }

    /** Replaces a created galaxy's definition. */
    public static void updateCreatedGalaxy(ResourceLocation id, GalaxyDefinition galaxy) {
        if (id == null || galaxy == null) {
            return;
        }
        CREATED_GALAXIES.put(id, galaxy);
        CosmicManager.CLIENT_GALAXIES.put(id, galaxy);
        generation++;
    }

    public static void deleteCreatedGalaxy(ResourceLocation id) {
        // The client entry is removed only for created galaxies, so deleting a synced id here
        // never drops the real definition, though its edit and original are discarded.
        if (CREATED_GALAXIES.containsKey(id)) {
            CosmicManager.CLIENT_GALAXIES.remove(id);
        }
        CREATED_GALAXIES.remove(id);
        GALAXY_EDITS.remove(id);
        GALAXY_ORIGINALS.remove(id);
        generation++;
    }

    private static ResourceLocation freeGalaxyId() {
        ResourceLocation id;
        do {
            createdGalaxyCounter++;
            id = new ResourceLocation("corewithstuff", "studio_galaxy_" + createdGalaxyCounter);
        } while (CREATED_GALAXIES.containsKey(id) || CosmicManager.CLIENT_GALAXIES.containsKey(id));
        return id;
    }

    public static List<GalaxyDefinition> createdGalaxyList() {
        return new ArrayList<>(CREATED_GALAXIES.values());
    }

    /** Sky originals; a {@link #MISSING} entry records "no override existed" so revert can delete. */
    private static final Map<ResourceLocation, SkySettings> SKY_ORIGINALS = new LinkedHashMap<>();

    /** One restorable state of the whole session; copies of the maps so later edits cannot alias it. */
    private record Snapshot(
        Map<ResourceLocation, WorldPlanet> edits,
        Map<ResourceLocation, GalaxyDefinition> galaxies,
        Map<ResourceLocation, Created> created,
        Map<ResourceLocation, SkySettings> sky,
        Map<ResourceLocation, DimensionSnapshot> dimensionOriginals,
        Map<ResourceLocation, DimensionSnapshot> dimensionLive,
        Map<ResourceLocation, BlackHoleEntry> blackHoles
    ) {
    }

    private static final ArrayDeque<Snapshot> UNDO = new ArrayDeque<>();
    /** Created galaxies for each snapshot, pushed and polled together with {@link #UNDO}. */
    private static final ArrayDeque<Map<ResourceLocation, GalaxyDefinition>> UNDO_GALAXIES = new ArrayDeque<>();
    private static final int MAX_UNDO = 64;

    public static int undoDepth() {
        return UNDO.size();
    }

    /**
     * Records the current session state before a mutation; call it at the start of
     * an action so one undo rewinds it. The oldest snapshots are dropped beyond
     * {@link #MAX_UNDO}.
     */
    public static void pushUndo() {
        // Current values are recorded only for dimensions already edited; others are handled in
        // undo by a full revert.
        Map<ResourceLocation, DimensionSnapshot> live = new LinkedHashMap<>();
        for (ResourceLocation dimension : DIMENSION_ORIGINALS.keySet()) {
            live.put(dimension, capture(dimension));
        }
        UNDO.push(new Snapshot(
            new LinkedHashMap<>(EDITS), new LinkedHashMap<>(GALAXY_EDITS),
            new LinkedHashMap<>(CREATED), new LinkedHashMap<>(SkySettings.CLIENT),
            new LinkedHashMap<>(DIMENSION_ORIGINALS), live,
            new LinkedHashMap<>(BLACK_HOLES)
        ));
        UNDO_GALAXIES.push(new LinkedHashMap<>(CREATED_GALAXIES));
        // Beyond 64 entries the oldest snapshot at the tail is dropped; new ones are pushed at the
        // head and popped from there by undo.
        while (UNDO.size() > MAX_UNDO) {
            UNDO.removeLast();
            UNDO_GALAXIES.pollLast();
        }
    }

    /** Rewinds to the most recent snapshot; dimensions first edited after it get fully reverted. */
    public static void undo() {
        Snapshot snapshot = UNDO.poll();
        if (snapshot == null) {
            return;
        }

        for (ResourceLocation id : EDITS.keySet()) {
            restoreClientOriginal(id);
        }
        for (ResourceLocation id : CREATED.keySet()) {
            dropClientBody(id);
        }
        EDITS.clear();
        EDITS.putAll(snapshot.edits());
        GALAXY_EDITS.clear();
        GALAXY_EDITS.putAll(snapshot.galaxies());
        Map<ResourceLocation, GalaxyDefinition> galaxies = UNDO_GALAXIES.poll();
        if (galaxies != null) {
            for (ResourceLocation id : CREATED_GALAXIES.keySet()) {
                CosmicManager.CLIENT_GALAXIES.remove(id);
            }
            CREATED_GALAXIES.clear();
            CREATED_GALAXIES.putAll(galaxies);
            CosmicManager.CLIENT_GALAXIES.putAll(galaxies);
        }
        CREATED.clear();
        CREATED.putAll(snapshot.created());
        for (Created entry : CREATED.values()) {
            putClientBody(entry.host(), entry.body());
        }
        for (WorldPlanet body : EDITS.values()) {
            putClientBody(clientHostOf(body.destination), body);
        }
        // The whole client sky map is replaced by the copy, but SKY_ORIGINALS is not rewound.
        SkySettings.CLIENT.clear();
        SkySettings.CLIENT.putAll(snapshot.sky());
        // Dimensions edited only AFTER the snapshot have no stored original yet, so
        // plain map writes could not unset a flag they introduced; revert those
        // fully, then overlay the recorded values for the rest.
        for (ResourceLocation dimension : new ArrayList<>(DIMENSION_ORIGINALS.keySet())) {
            if (!snapshot.dimensionOriginals().containsKey(dimension)) {
                revertDimension(dimension);
            }
        }
        // Originals are put back before the live values so a later revert still returns to the
        // pre-studio state.
        DIMENSION_ORIGINALS.clear();
        DIMENSION_ORIGINALS.putAll(snapshot.dimensionOriginals());
        for (Map.Entry<ResourceLocation, DimensionSnapshot> entry : snapshot.dimensionLive().entrySet()) {
            applyDimensionSnapshot(entry.getKey(), entry.getValue());
        }
        BLACK_HOLES.clear();
        BLACK_HOLES.putAll(snapshot.blackHoles());
        ResourceLocation current = here();
        BlackHoleEntry live = current == null ? null : BLACK_HOLES.get(current);
        // The renderer only follows the restored profile when the player is in that dimension and
        // a hole is spawned; with no restored entry, the captured pre-studio values are put back.
        if (live != null && BlackHoleRenderer.isSpawned()) {
            BlackHoleProfile p = live.profile();
            BlackHoleRenderer.syncProfile(p.x(), p.y(), p.z(), p.visualScale(), p.tiltX(), p.tiltZ(), p.yaw(), p.spin(), p.meshSeed(), p.diskColor());
        } else if (live == null) {
            revertBlackHole(current);
        }
        generation++;
    }

    private static void applyDimensionSnapshot(ResourceLocation dimension, DimensionSnapshot values) {
        restore(PlanetManager.CLIENT_SKYBOXES, dimension, values.skybox());
        restore(PlanetManager.CLIENT_USE_CORE_SKYBOX, dimension, values.coreSkybox());
        restore(PlanetManager.CLIENT_GRAVITY, dimension, values.gravity());
        restore(PlanetManager.CLIENT_OXYGEN, dimension, values.oxygen());
        restore(PlanetManager.CLIENT_RADIATION, dimension, values.radiation());
        restore(PlanetManager.CLIENT_ACID_RAIN, dimension, values.acidRain());
        restore(PlanetManager.CLIENT_BURNING, dimension, values.burning());
        restore(PlanetManager.CLIENT_BED_WORKS, dimension, values.bedWorks());
        restore(PlanetManager.CLIENT_NO_FALL_DAMAGE, dimension, values.noFall());
        restore(PlanetManager.CLIENT_CUSTOM_LIGHTING, dimension, values.lighting());
        restore(PlanetManager.CLIENT_ENVIRONMENT_METEORS, dimension, values.meteors());
        restore(PlanetManager.CLIENT_DISTANT_STRUCTURES, dimension, values.structures());
    }

    /** Forgets every edit, creation and override belonging to one id. */
    public static void forget(ResourceLocation id, boolean skyToo) {
        if (id == null) {
            return;
        }
        // Each removal runs regardless of which kind of id this is, since one id may be a body,
        // galaxy and dimension at once.
        EDITS.remove(id); ORIGINALS.remove(id); dropClientBody(id);
        GALAXY_EDITS.remove(id); GALAXY_ORIGINALS.remove(id);
        CREATED.remove(id); CREATED_GALAXIES.remove(id); CosmicManager.CLIENT_GALAXIES.remove(id);
        DIMENSION_ORIGINALS.remove(id); BLACK_HOLES.remove(id);
        if (skyToo) {
            SKY_ORIGINALS.remove(id); SkySettings.CLIENT.remove(id);
        }
        generation++;
    }

    public static SkySettings sky(ResourceLocation dimension) {
        return SkySettings.forDimension(dimension);
    }

    public static boolean isSkyEdited(ResourceLocation dimension) {
        return SKY_ORIGINALS.containsKey(dimension);
    }

    public static int skyEditCount() {
        return SKY_ORIGINALS.size();
    }

    public static void editSky(ResourceLocation dimension, SkySettings updated) {
        if (dimension == null || updated == null) {
            return;
        }

        // Only the first edit records the original; no prior override is stored as MISSING because
        // the map cannot hold null for that meaning.
        if (!SKY_ORIGINALS.containsKey(dimension)) {
            SkySettings original = SkySettings.CLIENT.get(dimension);
            SKY_ORIGINALS.put(dimension, original == null ? MISSING : original);
        }
        SkySettings.CLIENT.put(dimension, updated.withDimension(dimension));
        generation++;
    }

    /** Restores one dimension's sky overrides exactly as they were when first edited. */
    public static void revertSky(ResourceLocation dimension) {
        SkySettings original = SKY_ORIGINALS.remove(dimension);
        if (original == null) {
            return;
        }

        // Identity comparison, so only the sentinel itself means "delete", never a real settings
        // value equal to it.
        if (original == MISSING) {
            SkySettings.CLIENT.remove(dimension);
        } else {
            SkySettings.CLIENT.put(dimension, original);
        }
        generation++;
    }

    /** Placeholder for "this dimension had no override before editing". */
    private static final SkySettings MISSING = new SkySettings(null, 0.0F, 0.0F, 0, 0, 0, 0.0F, null);

    /** Current client overrides for every edited dimension, shaped like server payloads for export. */
    public static List<SkySettings> skyOverrides() {
        List<SkySettings> out = new ArrayList<>();
        for (ResourceLocation dimension : SKY_ORIGINALS.keySet()) {
            SkySettings live = SkySettings.CLIENT.get(dimension);
            if (live != null) {
                out.add(live.withDimension(dimension));
            }
        }
        return out;
    }

    /** A full black hole tweak profile: everything the live render reads. */
    public record BlackHoleProfile(
        double x, double y, double z, float visualScale, float tiltX, float tiltZ,
        float yaw, float spin, int meshSeed, int diskColor
    ) {
    }

    /**
     * The studio's current authored state for one dimension's black hole. Absence
     * means "leave the dimension untouched on export".
     */
    public record BlackHoleEntry(BlackHoleProfile profile, boolean hidden, boolean randomize, int relocateTicks) {
    }

    private static final Map<ResourceLocation, BlackHoleEntry> BLACK_HOLES = new LinkedHashMap<>();

    /**
     * Live renderer values captured before the first studio edit pushed a profile
     * to it, and the dimension they belong to; revert restores this capture.
     */
    private static BlackHoleProfile liveOriginal;
    private static ResourceLocation liveDimension;

    private static ResourceLocation here() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null ? null : level.m_46472_().m_135782_();
    }

    private static BlackHoleProfile liveProfile() {
        return new BlackHoleProfile(
            BlackHoleRenderer.bhX, BlackHoleRenderer.bhY, BlackHoleRenderer.bhZ,
            BlackHoleRenderer.getVisualScale(), BlackHoleRenderer.getTiltX(), BlackHoleRenderer.getTiltZ(),
            BlackHoleRenderer.getYaw(), BlackHoleRenderer.getSpin(),
            BlackHoleRenderer.getMeshSeed(), BlackHoleRenderer.getDiskColor()
        );
    }

    public static BlackHoleEntry blackHoleEntry(ResourceLocation dimension) {
        if (dimension == null) {
            return null;
        }
        BlackHoleEntry edited = BLACK_HOLES.get(dimension);
        if (edited != null) {
            return edited;
        }
        // With no session entry, the live renderer values stand in as an unedited entry, but only
        // for the player's current dimension.
        if (dimension.equals(here()) && BlackHoleRenderer.isSpawned()) {
            return new BlackHoleEntry(liveProfile(), false, false, 0);
        }
        return null;
    }

    public static boolean hasBlackHole(ResourceLocation dimension) {
        return blackHoleEntry(dimension) != null;
    }

    public static boolean isBlackHoleEdited(ResourceLocation dimension) {
        return BLACK_HOLES.containsKey(dimension);
    }

    public static int blackHoleEditCount() {
        return BLACK_HOLES.size();
    }

    /** Makes the renderer follow a tweak profile, capturing the pre-studio live values once. */
    private static void pushLive(ResourceLocation dimension, BlackHoleProfile p) {
        // Profiles for other dimensions are stored but not shown, since the renderer draws only
        // the current one.
        if (!dimension.equals(here())) {
            return;
        }
        // The pre-studio values are captured once, before the first push, and kept until
        // revertBlackHole restores them.
        if (liveOriginal == null && BlackHoleRenderer.isSpawned()) {
            liveOriginal = liveProfile();
            liveDimension = dimension;
        }
        BlackHoleRenderer.syncProfile(p.x(), p.y(), p.z(), p.visualScale(), p.tiltX(), p.tiltZ(), p.yaw(), p.spin(), p.meshSeed(), p.diskColor());
    }

    /** Commits a full tweak session to a dimension. */
    public static void editBlackHole(ResourceLocation dimension, BlackHoleEntry entry) {
        if (dimension == null || entry == null || entry.profile() == null) {
            return;
        }

        BLACK_HOLES.put(dimension, entry);
        pushLive(dimension, entry.profile());
        generation++;
    }

    /** Creates a hole with a default profile at the given position, never below y 0. */
    public static void createBlackHole(ResourceLocation dimension, double x, double y, double z) {
        if (dimension == null) {
            return;
        }

        BlackHoleProfile profile = new BlackHoleProfile(
            x, Math.max(0.0, y), z, BlackHoleConstants.DEFAULT_VISUAL_SCALE, 28.0f, 14.0f, 0.0f, 0.65f, 1337, 0xFFFFB35C
        );
        editBlackHole(dimension, new BlackHoleEntry(profile, false, false, 0));
    }

    /**
     * Drops one dimension's session entry. If the live renderer was captured for
     * this dimension, it returns to the captured pre-studio values.
     */
    public static void revertBlackHole(ResourceLocation dimension) {
        if (dimension == null) {
            return;
        }

        BLACK_HOLES.remove(dimension);
        // Only the dimension whose live values were captured gets the renderer reset; reverting
        // another dimension just drops its entry.
        if (dimension.equals(liveDimension) && liveOriginal != null) {
            BlackHoleProfile p = liveOriginal;
            liveOriginal = null;
            liveDimension = null;
            BlackHoleRenderer.syncProfile(p.x(), p.y(), p.z(), p.visualScale(), p.tiltX(), p.tiltZ(), p.yaw(), p.spin(), p.meshSeed(), p.diskColor());
        }
        generation++;
    }

    /** Current edits for export, shaped like server payloads as full-profile overrides. */
    public static List<BlackHoleOverride> blackHoleOverrides() {
        List<BlackHoleOverride> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, BlackHoleEntry> entry : BLACK_HOLES.entrySet()) {
            BlackHoleEntry value = entry.getValue();
            BlackHoleProfile p = value.profile();
            out.add(new BlackHoleOverride(
                null, entry.getKey(), p.x(), p.y(), p.z(), value.randomize(), value.relocateTicks(),
                p.visualScale(), p.tiltX(), p.tiltZ(), p.yaw(), p.spin(), p.meshSeed(), p.diskColor(), value.hidden()
            ));
        }
        return out;
    }

    /** Installs or replaces a studio body in the client sync list. */
    private static void putClientBody(ResourceLocation host, WorldPlanet body) {
        if (body == null || body.destination == null) {
            return;
        }
        // Any existing copy of this destination is removed first so a replace never leaves
        // duplicates in any host list.
        dropClientBody(body.destination);
        // Without an explicit host the server-side host is used; with neither the body is left out
        // of the sync list entirely.
        ResourceLocation target = host != null ? host : PlanetManager.SERVER_PLANET_HOST.get(body.destination);
        if (target == null) {
            return;
        }
        PlanetManager.CLIENT_WORLD_PLANETS.computeIfAbsent(target, key -> new ArrayList<>()).add(body);
    }

    /** Removes every copy of a destination from the client sync list, wherever it is hosted. */
    private static void dropClientBody(ResourceLocation destination) {
        if (destination == null) {
            return;
        }
        for (List<WorldPlanet> hosted : PlanetManager.CLIENT_WORLD_PLANETS.values()) {
            if (hosted == null) {
                continue;
            }
            hosted.removeIf(body -> body != null && destination.equals(body.destination));
        }
    }

    /** The host a destination's live copy currently sits under, for edits that must not move it. */
    private static ResourceLocation clientHostOf(ResourceLocation destination) {
        for (Map.Entry<ResourceLocation, List<WorldPlanet>> entry : PlanetManager.CLIENT_WORLD_PLANETS.entrySet()) {
            List<WorldPlanet> hosted = entry.getValue();
            if (hosted == null) {
                continue;
            }
            for (WorldPlanet body : hosted) {
                if (body != null && destination.equals(body.destination)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public static boolean isCreated(ResourceLocation id) {
        return id != null && CREATED.containsKey(id);
    }

    public static Map<ResourceLocation, Created> created() {
        return CREATED;
    }

    /** Created bodies hosted by one dimension. */
    public static List<WorldPlanet> createdFor(ResourceLocation host) {
        if (CREATED.isEmpty() || host == null) {
            return List.of();
        }
        List<WorldPlanet> out = new ArrayList<>();
        for (Created entry : CREATED.values()) {
            if (host.equals(entry.host())) {
                out.add(entry.body());
            }
        }
        return out;
    }

    /** Every created body regardless of host. */
    public static List<WorldPlanet> allCreated() {
        List<WorldPlanet> out = new ArrayList<>();
        for (Created entry : CREATED.values()) {
            out.add(entry.body());
        }
        return out;
    }

    /** Spawns a fresh body under a dimension with default features. */
    public static WorldPlanet createBody(ResourceLocation host, Vec3 position, float size) {
        if (host == null) {
            return null;
        }
        ResourceLocation id;
        do {
            createdCounter++;
            id = new ResourceLocation("corewithstuff", "studio_body_" + createdCounter);
        } while (CREATED.containsKey(id));

        WorldPlanet body = new WorldPlanet(
            id, PlanetLayer.DEFAULT_TEXTURE, position.f_82479_, position.f_82480_, position.f_82481_, size,
            List.of(), 0, 0f, 0f, 0f, 0f, false, 0xFFFFFFFF, 1.0f, null, 0f, 0f
        );
        CREATED.put(id, new Created(host, body));
        putClientBody(host, body);
        generation++;
        return body;
    }

    /** Reserves a fresh studio-source id without creating a body; it never collides with created bodies. */
    public static ResourceLocation freeStudioId() {
        // Shares createdCounter with createBody, so a reserved id is not handed out again by
        // either method.
        ResourceLocation id;
        do {
            createdCounter++;
            id = new ResourceLocation("corewithstuff", "studio_body_" + createdCounter);
        } while (CREATED.containsKey(id));
        return id;
    }

    /** The host a created body is attached to, or null when the id is not a created body. */
    public static ResourceLocation createdHost(ResourceLocation id) {
        Created entry = CREATED.get(id);
        return entry == null ? null : entry.host();
    }

    public static void setCreatedHost(ResourceLocation id, ResourceLocation host) {
        Created entry = CREATED.get(id);
        if (entry == null || host == null) {
            return;
        }
        CREATED.put(id, new Created(host, entry.body()));
        // putClientBody removes the old copy first, so the body moves to the new host rather than
        // appearing under both.
        putClientBody(host, entry.body());
        generation++;
    }

    public static void updateCreated(ResourceLocation id, WorldPlanet body) {
        Created hosted = CREATED.get(id);
        if (hosted != null && body != null) {
            putClientBody(hosted.host(), body);
        }
        Created existing = CREATED.get(id);
        if (existing == null || body == null) {
            return;
        }
        CREATED.put(id, new Created(existing.host(), body));
        generation++;
    }

    /** Renames a created body's id. Refuses collisions so two bodies can never share an id. */
    public static void renameCreated(ResourceLocation oldId, ResourceLocation newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) {
            return;
        }
        Created existing = CREATED.get(oldId);
        // An existing newId is refused so a rename never overwrites another created body.
        if (existing == null || CREATED.containsKey(newId)) {
            return;
        }
        dropClientBody(oldId);
        WorldPlanet renamed = existing.body().withDestination(newId);
        CREATED.remove(oldId);
        CREATED.put(newId, new Created(existing.host(), renamed));
        putClientBody(existing.host(), renamed);
        // Selection follows the renamed body so the editor keeps pointing at it.
        if (oldId.equals(selected)) {
            selected = newId;
        }
        generation++;
    }

    public static void deleteCreated(ResourceLocation id) {
        // The client copy is dropped even when the id is not a created body.
        dropClientBody(id);
        if (id == null) {
            return;
        }
        if (CREATED.remove(id) != null) {
            if (id.equals(selected)) {
                selected = null;
            }
            generation++;
        }
    }

    /** Every created body, shaped like save-payload bodies. */
    public static List<StudioBody> createdBodies() {
        List<StudioBody> out = new ArrayList<>();
        for (Created entry : CREATED.values()) {
            out.add(StudioBody.of(entry.host(), entry.body()));
        }
        return out;
    }

    /** Current edits as per-dimension overrides, full geometry included for export. */
    public static List<BodyOverride> bodyOverrides() {
        List<BodyOverride> out = new ArrayList<>();
        for (WorldPlanet body : EDITS.values()) {
            out.add(new BodyOverride(
                body.destination,
                body.x, body.y, body.z, body.size, body.tiltX, body.tiltY,
                body.rotationSpeed, body.emissive, body.atmosphereThickness,
                body.orbitRadius, body.orbitSpeed, body.orbitPhase, body.orbitInclination,
                body.glowColor, body.glowRadius, body.atmosphereColor, body.bodyShape, body.texture,
                body.rings, true, body.orbitingPlanet, body.landingRadiusScale, body.shadowRadiusScale,
                body.layers, body.displayName(), body.galaxy(), body.system()
            ));
        }
        return out;
    }

    /** Current galaxy edits for export, shaped like server payloads. */
    public static List<GalaxyOverride> galaxyOverrides() {
        List<GalaxyOverride> out = new ArrayList<>();
        for (GalaxyDefinition galaxy : GALAXY_EDITS.values()) {
            out.add(new GalaxyOverride(
                galaxy.id, galaxy.position.f_82479_, galaxy.position.f_82480_, galaxy.position.f_82481_, galaxy.size,
                galaxy.primaryColor, galaxy.secondaryColor, galaxy.coreColor, galaxy.type,
                galaxy.rotationSpeed, galaxy.tilt, galaxy.armCount, galaxy.brightness, galaxy.seed,
                galaxy.enterRadius, galaxy.systemExitMode, galaxy.systemExitRadius,
                galaxy.systemExitHeight, galaxy.systemEntryDistance
            ));
        }
        return out;
    }

    /** The live map of body edits. */
    public static Map<ResourceLocation, WorldPlanet> edits() {
        return EDITS;
    }
}
