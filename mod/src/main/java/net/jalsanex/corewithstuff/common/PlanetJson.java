/*
 * Produces the JSON description of one planet from a WorldPlanet, an optional Environment and an
 * optional host dimension. removal separately produces a minimal marker. Environment fields and
 * the host dimension are written only when non-null, while most of the planet's own rendering,
 * orbit and destruction fields are always written. Nested rings and layers are handed to RingCodec
 * and LayerCodec.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Builds complete planet definitions from runtime state. */
public final class PlanetJson {
    private PlanetJson() {}

    /**
     * Every field is nullable, and a null means its key is left out of toJson's output rather than
     * written with a default; NONE, all nulls, therefore adds no environment keys.
     */
    public record Environment(
            ResourceLocation skybox,
            Boolean coreSkybox,
            Double gravity,
            Boolean oxygen,
            Boolean radiation,
            Boolean acidRain,
            Boolean burning,
            Boolean bedWorks,
            Boolean noFall,
            Boolean customLighting,
            Boolean meteors,
            Boolean distantStructures,
            String description
    ) {
        public static final Environment NONE = new Environment(
                null, null, null, null, null, null, null, null, null,
                null, null, null, null
        );
    }

    /**
     * Carries only the dimension and removed: true, with no planet data; dimension must be
     * non-null because toString is called on it.
     */
    public static JsonObject removal(ResourceLocation dimension) {
        JsonObject object = new JsonObject();
        object.addProperty("dimension", dimension.toString());
        object.addProperty("removed", true);
        return object;
    }

    /**
     * A null environment is treated as NONE and a null hostDimension omits hologram_in_dimension;
     * displayName, galaxy and system are written only when non-null.
     */
    public static JsonObject toJson(
            WorldPlanet planet,
            ResourceLocation hostDimension,
            Environment environment
    ) {
        JsonObject obj = new JsonObject();
        obj.addProperty("dimension", planet.destination.toString());
        if (planet.displayName() != null) obj.addProperty("display_name", planet.displayName());
        if (planet.galaxy() != null) obj.addProperty("galaxy", planet.galaxy());
        if (planet.system() != null) obj.addProperty("system", planet.system());

        Environment env = environment == null ? Environment.NONE : environment;
        // Blank descriptions are dropped as well as null ones, so "  " produces no description
        // key.
        if (env.description() != null && !env.description().isBlank()) obj.addProperty("description", env.description());
        if (env.skybox() != null) obj.addProperty("texture", env.skybox().toString());
        if (env.coreSkybox() != null) obj.addProperty("use_core_skybox", env.coreSkybox());
        if (env.gravity() != null) obj.addProperty("gravity_multiplier", env.gravity());
        if (env.oxygen() != null) obj.addProperty("has_oxygen", env.oxygen());
        if (env.radiation() != null) obj.addProperty("has_radiation", env.radiation());
        if (env.acidRain() != null) obj.addProperty("has_acid_rain", env.acidRain());
        if (env.burning() != null) obj.addProperty("is_burning", env.burning());
        if (env.bedWorks() != null) obj.addProperty("bed_works", env.bedWorks());
        if (env.noFall() != null) obj.addProperty("negates_fall_damage", env.noFall());
        if (env.customLighting() != null) obj.addProperty("use_custom_lighting", env.customLighting());
        if (env.meteors() != null) obj.addProperty("environment_meteors", env.meteors());
        if (env.distantStructures() != null) obj.addProperty("use_distant_structures", env.distantStructures());
        if (hostDimension != null) obj.addProperty("hologram_in_dimension", hostDimension.toString());

        // From here on every field is written unconditionally except orbiting_planet, rings and
        // planet_layers; planet_location becomes a three-element array [x, y, z].
        obj.addProperty("planet_texture", planet.texture.toString());
        JsonArray loc = new JsonArray();
        loc.add(planet.x); loc.add(planet.y); loc.add(planet.z);
        obj.add("planet_location", loc);
        obj.addProperty("planet_size", planet.size);
        obj.addProperty("fast_travel_scale", planet.fastTravelScale());
        obj.addProperty("body_shape", planet.bodyShape.name().toLowerCase(Locale.ROOT));
        // Uses hex below, the same #%08X form that LayerCodec writes for layer colors.
        obj.addProperty("atmosphere_color", hex(planet.atmosphereColor));
        obj.addProperty("atmosphere_thickness", planet.atmosphereThickness);
        obj.addProperty("atmosphere_density", planet.atmosphereDensity());
        obj.addProperty("tilt_x", planet.tiltX);
        obj.addProperty("tilt_y", planet.tiltY);
        obj.addProperty("rotation_speed", planet.rotationSpeed);
        obj.addProperty("emissive", planet.emissive);
        obj.addProperty("glow_color", hex(planet.glowColor));
        obj.addProperty("glow_radius", planet.glowRadius);
        obj.addProperty("landing_radius_scale", planet.landingRadiusScale);
        obj.addProperty("shadow_radius_scale", planet.shadowRadiusScale);
        obj.addProperty("use_sky_bodies", planet.showsSkyBodies());
        obj.addProperty("sky_latitude", planet.skyLatitude());
        obj.addProperty("sky_longitude", planet.skyLongitude());
        obj.addProperty("destruction_duration_ticks", planet.destructionDurationTicks);
        if (planet.orbitingPlanet != null) obj.addProperty("orbiting_planet", planet.orbitingPlanet.toString());
        obj.addProperty("orbit_speed", planet.orbitSpeed);
        obj.addProperty("orbit_radius", planet.orbitRadius);
        obj.addProperty("orbit_phase", planet.orbitPhase);
        obj.addProperty("orbit_inclination", planet.orbitInclination);
        // Rings and layers are omitted when null or empty, so an empty list and a missing one
        // produce the same JSON.
        if (planet.rings != null && !planet.rings.isEmpty()) {
            obj.add("rings", RingCodec.toJson(planet.rings));
        }
        if (planet.layers != null && !planet.layers.isEmpty()) {
            obj.add("planet_layers", LayerCodec.toJson(planet.layers));
        }
        return obj;
    }

    /**
     * Eight uppercase hex digits after a #, e.g. 0xFF3366CC gives "#FF3366CC"; a negative int
     * prints its unsigned bits, so 0xFFFFFFFF (that is, -1) gives "#FFFFFFFF".
     */
    private static String hex(int color) { return String.format("#%08X", color); }
}
