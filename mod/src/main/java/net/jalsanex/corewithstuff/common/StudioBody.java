/*
 * Holds one celestial body tied to a host and converts it between JSON (fromJson and toJson), the
 * WorldPlanet type (of and toWorldPlanet) and direct construction. The two shorter constructors
 * fill the trailing name fields with null and chain into the full constructor. That constructor is
 * the only place fields are assigned and normalized, so every instance has a non-null shape, an
 * unmodifiable ring list, and name strings that are trimmed or null. All fields are final, and
 * every conversion builds a new object.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Celestial body definition with normalized optional fields. */
public final class StudioBody {
    public final ResourceLocation id;
    /**
     * Body this entry belongs to. fromJson returns null when "host" is missing, and toJson always
     * writes it.
     */
    public final ResourceLocation host;
    /**
     * fromJson uses PlanetLayer.DEFAULT_TEXTURE when "planet_texture" is absent. toJson writes it
     * with no null check.
     */
    public final ResourceLocation texture;
    public final double x;
    public final double y;
    public final double z;
    /**
     * fromJson defaults this to 20 when "planet_size" is absent.
     */
    public final float size;
    public final float tiltX;
    public final float tiltY;
    public final float rotationSpeed;
    public final boolean emissive;
    /**
     * Packed 32-bit colour. fromJson defaults it to 0xFFFFFFFF, and toJson writes it as eight
     * uppercase hex digits after '#'.
     */
    public final int glowColor;
    public final float glowRadius;
    public final int atmosphereColor;
    public final float atmosphereThickness;
    /**
     * May be null. fromJson leaves it null when "orbiting_planet" is absent, and toJson then omits
     * the key.
     */
    public final ResourceLocation orbitingPlanet;
    public final float orbitSpeed;
    public final float orbitRadius;
    public final float orbitPhase;
    public final float orbitInclination;
    /**
     * Never null after construction: a null argument becomes INHERIT.
     */
    public final PlanetLayer.Shape bodyShape;
    /**
     * Unmodifiable copy taken at construction, so later edits to the caller's list do not reach
     * this body.
     */
    public final List<PlanetRing> rings;
    /**
     * Trimmed non-blank text or null, as are galaxy and system. toJson writes each of them only
     * when it is non-null.
     */
    public final String displayName;
    public final String galaxy;
    public final String system;

    /**
     * Shortest form. It passes a null display name, and the next constructor then also passes null
     * galaxy and system.
     */
    public StudioBody(
            ResourceLocation id, ResourceLocation host, ResourceLocation texture,
            double x, double y, double z, float size, float tiltX, float tiltY, float rotationSpeed,
            boolean emissive, int glowColor, float glowRadius,
            int atmosphereColor, float atmosphereThickness,
            ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius,
            float orbitPhase, float orbitInclination, PlanetLayer.Shape bodyShape, List<PlanetRing> rings) {
        this(id, host, texture, x, y, z, size, tiltX, tiltY, rotationSpeed,
                emissive, glowColor, glowRadius, atmosphereColor, atmosphereThickness,
                orbitingPlanet, orbitSpeed, orbitRadius, orbitPhase, orbitInclination,
                bodyShape, rings, null);
    }

    /**
     * Adds a display name but leaves galaxy and system null.
     */
    public StudioBody(
            ResourceLocation id, ResourceLocation host, ResourceLocation texture,
            double x, double y, double z, float size, float tiltX, float tiltY, float rotationSpeed,
            boolean emissive, int glowColor, float glowRadius,
            int atmosphereColor, float atmosphereThickness,
            ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius,
            float orbitPhase, float orbitInclination, PlanetLayer.Shape bodyShape, List<PlanetRing> rings,
            String displayName) {
        this(id, host, texture, x, y, z, size, tiltX, tiltY, rotationSpeed,
                emissive, glowColor, glowRadius, atmosphereColor, atmosphereThickness,
                orbitingPlanet, orbitSpeed, orbitRadius, orbitPhase, orbitInclination,
                bodyShape, rings, displayName, null, null);
    }

    /**
     * Full constructor. Every other way of building a StudioBody ends here, so the null and blank
     * handling below applies to all instances.
     */
    public StudioBody(
            ResourceLocation id, ResourceLocation host, ResourceLocation texture,
            double x, double y, double z, float size, float tiltX, float tiltY, float rotationSpeed,
            boolean emissive, int glowColor, float glowRadius,
            int atmosphereColor, float atmosphereThickness,
            ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius,
            float orbitPhase, float orbitInclination, PlanetLayer.Shape bodyShape, List<PlanetRing> rings,
            String displayName, String galaxy, String system) {
        this.id = id;
        this.host = host;
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.rotationSpeed = rotationSpeed;
        this.emissive = emissive;
        this.glowColor = glowColor;
        this.glowRadius = glowRadius;
        this.atmosphereColor = atmosphereColor;
        this.atmosphereThickness = atmosphereThickness;
        this.orbitingPlanet = orbitingPlanet;
        this.orbitSpeed = orbitSpeed;
        this.orbitRadius = orbitRadius;
        this.orbitPhase = orbitPhase;
        this.orbitInclination = orbitInclination;
        // Same default as fromJson uses when "planet_shape" is absent, so constructed and parsed
        // bodies agree.
        this.bodyShape = bodyShape == null ? PlanetLayer.Shape.INHERIT : bodyShape;
        // Null becomes an empty list rather than staying null, so toJson and toWorldPlanet can
        // pass rings on without checks.
        this.rings = rings == null ? List.of() : List.copyOf(rings);
        // Example: "  Terra " is stored as "Terra", while "   " and null are both stored as null.
        // The same rule applies to galaxy and system on the next two lines.
        this.displayName = displayName != null && !displayName.isBlank() ? displayName.trim() : null;
        this.galaxy = galaxy != null && !galaxy.isBlank() ? galaxy.trim() : null;
        this.system = system != null && !system.isBlank() ? system.trim() : null;
    }

    /**
     * Takes id from the planet's destination and pairs it with the given host. Everything else is
     * copied field by field, so the full constructor re-applies its normalization.
     */
    public static StudioBody of(ResourceLocation host, WorldPlanet body) {
        return new StudioBody(body.destination, host, body.texture,
                body.x, body.y, body.z, body.size, body.tiltX, body.tiltY, body.rotationSpeed,
                body.emissive, body.glowColor, body.glowRadius,
                body.atmosphereColor, body.atmosphereThickness,
                body.orbitingPlanet, body.orbitSpeed, body.orbitRadius, body.orbitPhase,
                body.orbitInclination, body.bodyShape, body.rings, body.displayName(),
                body.galaxy(), body.system());
    }

    /**
     * Returns null, rather than throwing, when json is null or lacks "id" or "host". Every other
     * key is optional and falls back to a default. A malformed location or a value of the wrong
     * JSON type throws instead.
     */
    public static StudioBody fromJson(JsonObject json) {
        if (json == null || !json.has("id") || !json.has("host")) return null;
        JsonArray location = json.has("planet_location") ? json.getAsJsonArray("planet_location") : null;
        // A missing location means (0, 0, 0), but a present array must hold exactly three entries.
        // For example, [1, 2] throws instead of padding.
        if (location != null && location.size() != 3)
            throw new IllegalArgumentException("planet_location must contain exactly 3 numbers");
        return new StudioBody(
                new ResourceLocation(json.get("id").getAsString()),
                new ResourceLocation(json.get("host").getAsString()),
                json.has("planet_texture") ? new ResourceLocation(json.get("planet_texture").getAsString()) : PlanetLayer.DEFAULT_TEXTURE,
                location == null ? 0 : location.get(0).getAsDouble(),
                location == null ? 0 : location.get(1).getAsDouble(),
                location == null ? 0 : location.get(2).getAsDouble(),
                floatOr(json, "planet_size", 20f), floatOr(json, "tilt_x", 0f), floatOr(json, "tilt_y", 0f),
                floatOr(json, "rotation_speed", 0f), json.has("emissive") && json.get("emissive").getAsBoolean(),
                json.has("glow_color") ? PlanetManager.parseHexColor(json.get("glow_color").getAsString()) : 0xFFFFFFFF,
                floatOr(json, "glow_radius", 1f),
                json.has("atmosphere_color") ? PlanetManager.parseHexColor(json.get("atmosphere_color").getAsString()) : 0x00000000,
                floatOr(json, "atmosphere_thickness", 0f),
                json.has("orbiting_planet") ? new ResourceLocation(json.get("orbiting_planet").getAsString()) : null,
                floatOr(json, "orbit_speed", 0f), floatOr(json, "orbit_radius", 0f),
                floatOr(json, "orbit_phase", 0f), floatOr(json, "orbit_inclination", 0f),
                json.has("planet_shape") ? PlanetLayer.Shape.parse(json.get("planet_shape").getAsString()) : PlanetLayer.Shape.INHERIT,
                json.has("rings") ? RingCodec.fromJson(json.getAsJsonArray("rings")) : List.of(),
                json.has("display_name") ? json.get("display_name").getAsString() : null,
                json.has("galaxy") ? json.get("galaxy").getAsString() : null,
                json.has("system") ? json.get("system").getAsString() : null);
    }

    /**
     * Writes every numeric and colour field plus "planet_shape" and "rings" unconditionally. Only
     * orbiting_planet, display_name, galaxy and system are skipped when null, and fromJson treats
     * those four as absent, so the output can be read back by fromJson.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString()); json.addProperty("host", host.toString());
        json.addProperty("planet_texture", texture.toString());
        JsonArray location = new JsonArray(); location.add(x); location.add(y); location.add(z);
        json.add("planet_location", location); json.addProperty("planet_size", size);
        json.addProperty("tilt_x", tiltX); json.addProperty("tilt_y", tiltY);
        json.addProperty("rotation_speed", rotationSpeed);
        // "%08X" keeps leading zeros. For example, 0x00000000 becomes "#00000000" and 0xFFFFFFFF
        // becomes "#FFFFFFFF".
        json.addProperty("emissive", emissive); json.addProperty("glow_color", String.format("#%08X", glowColor));
        json.addProperty("glow_radius", glowRadius);
        json.addProperty("atmosphere_color", String.format("#%08X", atmosphereColor));
        json.addProperty("atmosphere_thickness", atmosphereThickness);
        if (orbitingPlanet != null) json.addProperty("orbiting_planet", orbitingPlanet.toString());
        json.addProperty("orbit_speed", orbitSpeed); json.addProperty("orbit_radius", orbitRadius);
        json.addProperty("orbit_phase", orbitPhase); json.addProperty("orbit_inclination", orbitInclination);
        // Lower-cased enum name in the root locale, so the text does not change with the system
        // language.
        json.addProperty("planet_shape", bodyShape.name().toLowerCase(Locale.ROOT));
        json.add("rings", RingCodec.toJson(rings));
        if (displayName != null) json.addProperty("display_name", displayName);
        if (galaxy != null) json.addProperty("galaxy", galaxy);
        if (system != null) json.addProperty("system", system);
        return json;
    }

    /**
     * Maps this body's fields onto a new WorldPlanet and fills the constructor arguments it has no
     * field for with the fixed values shown. Name fields are set through the chained setters
     * afterwards. The host is not carried over.
     */
    public WorldPlanet toWorldPlanet() {
        return new WorldPlanet(id, texture, x, y, z, size, rings, List.of(),
                atmosphereColor, atmosphereThickness, tiltX, tiltY, rotationSpeed,
                emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, 0f, 0f, bodyShape, WorldPlanet.BodyState.ACTIVE, 0L, 90)
                .displayName(displayName).galaxy(galaxy).system(system);
    }

    /**
     * Reads key as a float if present, otherwise returns fallback. A present key holding a
     * non-numeric value is not caught here.
     */
    private static float floatOr(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }
}
