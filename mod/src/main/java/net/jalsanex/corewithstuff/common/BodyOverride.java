/*
 * Holds one per-body override read from JSON, where each optional key becomes a nullable field and
 * null means "leave the body's own value". fromJson turns a JSON object into an override, toJson
 * writes back only the keys that are set, and apply merges the set fields onto a WorldPlanet.
 * apply works through a fixed chain: applyNumbers first, then appearance, rings, layers, orbit
 * parent, scales, and finally the three text fields. The orbit parent is the one three-state
 * field: orbitParentSet records whether the key was present, so a present-but-null orbitingPlanet
 * clears the parent instead of keeping it.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * One (de)serialised per-body override. Optional keys are {@code null} when
 * the override does not set them, so the body keeps its own value.
 */
public final class BodyOverride {
    /**
     * Target body of the override, and the only required key; fromJson returns null when it is
     * absent, and toJson always writes it.
     */
    public final ResourceLocation destination;
    /**
     * Set only from the three-element planet_location array, together with y and z, so x, y and z
     * are either all null or all set after fromJson.
     */
    public final Double x;
    /** Vertical (world-Y) placement; {@code null} keeps the body unmoved on Y. */
    public final Double y;
    public final Double z;
    /**
     * Read from the planet_size key; written back under the same key.
     */
    public final Float size;
    public final Float tiltX;
    public final Float tiltY;
    public final Float rotationSpeed;
    /** Self-illumination toggle; {@code null} keeps the body's own setting. */
    public final Boolean emissive;
    /**
     * Like the orbit fields below, merged in applyNumbers, where null keeps the body's current
     * number.
     */
    public final Float atmosphereThickness;
    public final Float orbitRadius;
    public final Float orbitSpeed;
    public final Float orbitPhase;
    public final Float orbitInclination;
    /**
     * Parsed from a hex string by PlanetManager.parseHexColor and written back as eight upper-case
     * hex digits with a leading '#', for example 0xFF336699 becomes "#FF336699"; a negative int
     * such as -1 prints as "#FFFFFFFF".
     */
    public final Integer glowColor;
    public final Float glowRadius;
    /**
     * Unlike the other numeric fields, applied through withAppearance rather than applyNumbers.
     */
    public final Integer atmosphereColor;
    /** Body geometry; {@code null} keeps the body's own shape. */
    public final PlanetLayer.Shape bodyShape;
    /**
     * Read from planet_texture as a resource location; null keeps the body's texture.
     */
    public final ResourceLocation texture;
    /**
     * A non-null list, even an empty one, is passed whole to withRings in apply, so it replaces
     * the body's rings rather than adding to them.
     */
    public final List<PlanetRing> rings;
    /** {@code true} when {@code orbiting_planet} was present; {@link #orbitingPlanet} then overrides the parent
     * (a {@code null} value there clears it). */
    public final boolean orbitParentSet;
    /**
     * Null either because orbiting_planet was absent or because it was blank or "none"; only
     * orbitParentSet tells these two cases apart.
     */
    public final ResourceLocation orbitingPlanet;
    /** Landing radius multiplier; {@code null} keeps the body's own value. */
    public final Float landingRadiusScale;
    /** Shadow radius multiplier; {@code null} keeps the body's own value. */
    public final Float shadowRadiusScale;
    /** Layers stacked on the body; {@code null} keeps the body's own layers. */
    public final List<PlanetLayer> layers;
    /** {@code display_name} — the body's display name. */
    public final String displayName;
    /** {@code galaxy} — the body's galaxy; {@code null} leaves it untouched. */
    public final String galaxy;
    /** {@code system} — the star system the body belongs to. */
    public final String system;

    /** Convenience constructor; glow/body/texture and later fields are left unset. */
    public BodyOverride(ResourceLocation destination, Double x, Double y, Double z, Float size,
                        Float tiltX, Float tiltY, Float rotationSpeed, Boolean emissive,
                        Float atmosphereThickness, Float orbitRadius, Float orbitSpeed,
                        Float orbitPhase, Float orbitInclination) {
        // Passes false for orbitParentSet, so overrides built here never touch the body's orbit
        // parent; every trailing field is null.
        this(destination, x, y, z, size, tiltX, tiltY, rotationSpeed, emissive,
                atmosphereThickness, orbitRadius, orbitSpeed, orbitPhase, orbitInclination,
                null, null, null, null, null, null, false, null, null, null, null);
    }

    /** Convenience constructor; orbit parent, scales, layers and text fields are left unset. */
    public BodyOverride(ResourceLocation destination, Double x, Double y, Double z, Float size,
                        Float tiltX, Float tiltY, Float rotationSpeed, Boolean emissive,
                        Float atmosphereThickness, Float orbitRadius, Float orbitSpeed,
                        Float orbitPhase, Float orbitInclination, Integer glowColor, Float glowRadius,
                        Integer atmosphereColor, PlanetLayer.Shape bodyShape, ResourceLocation texture,
                        List<PlanetRing> rings) {
        // Same as the shorter form, plus the appearance and ring fields; the orbit parent is still
        // left alone.
        this(destination, x, y, z, size, tiltX, tiltY, rotationSpeed, emissive,
                atmosphereThickness, orbitRadius, orbitSpeed, orbitPhase, orbitInclination,
                glowColor, glowRadius, atmosphereColor, bodyShape, texture, rings,
                false, null, null, null, null);
    }

    /** Convenience constructor; the body's layer stack and text fields are left unset. */
    public BodyOverride(ResourceLocation destination, Double x, Double y, Double z, Float size,
                        Float tiltX, Float tiltY, Float rotationSpeed, Boolean emissive,
                        Float atmosphereThickness, Float orbitRadius, Float orbitSpeed,
                        Float orbitPhase, Float orbitInclination, Integer glowColor, Float glowRadius,
                        Integer atmosphereColor, PlanetLayer.Shape bodyShape, ResourceLocation texture,
                        List<PlanetRing> rings, boolean orbitParentSet, ResourceLocation orbitingPlanet,
                        Float landingRadiusScale, Float shadowRadiusScale) {
        // Adds the orbit parent and the two scale multipliers; layers and text fields stay null.
        this(destination, x, y, z, size, tiltX, tiltY, rotationSpeed, emissive,
                atmosphereThickness, orbitRadius, orbitSpeed, orbitPhase, orbitInclination,
                glowColor, glowRadius, atmosphereColor, bodyShape, texture, rings,
                orbitParentSet, orbitingPlanet, landingRadiusScale, shadowRadiusScale, null);
    }

    /** Convenience constructor; the body's display name, galaxy and system are left unset. */
    public BodyOverride(ResourceLocation destination, Double x, Double y, Double z, Float size,
                        Float tiltX, Float tiltY, Float rotationSpeed, Boolean emissive,
                        Float atmosphereThickness, Float orbitRadius, Float orbitSpeed,
                        Float orbitPhase, Float orbitInclination, Integer glowColor, Float glowRadius,
                        Integer atmosphereColor, PlanetLayer.Shape bodyShape, ResourceLocation texture,
                        List<PlanetRing> rings, boolean orbitParentSet, ResourceLocation orbitingPlanet,
                        Float landingRadiusScale, Float shadowRadiusScale, List<PlanetLayer> layers) {
        // Forwards to the next constructor with a null display name.
        this(destination, x, y, z, size, tiltX, tiltY, rotationSpeed, emissive,
                atmosphereThickness, orbitRadius, orbitSpeed, orbitPhase, orbitInclination,
                glowColor, glowRadius, atmosphereColor, bodyShape, texture, rings,
                orbitParentSet, orbitingPlanet, landingRadiusScale, shadowRadiusScale, layers, null);
    }

    /** Convenience constructor; the body's galaxy and system are left unset. */
    public BodyOverride(ResourceLocation destination, Double x, Double y, Double z, Float size,
                        Float tiltX, Float tiltY, Float rotationSpeed, Boolean emissive,
                        Float atmosphereThickness, Float orbitRadius, Float orbitSpeed,
                        Float orbitPhase, Float orbitInclination, Integer glowColor, Float glowRadius,
                        Integer atmosphereColor, PlanetLayer.Shape bodyShape, ResourceLocation texture,
                        List<PlanetRing> rings, boolean orbitParentSet, ResourceLocation orbitingPlanet,
                        Float landingRadiusScale, Float shadowRadiusScale, List<PlanetLayer> layers,
                        String displayName) {
        // Passes null for both galaxy and system.
        this(destination, x, y, z, size, tiltX, tiltY, rotationSpeed, emissive,
                atmosphereThickness, orbitRadius, orbitSpeed, orbitPhase, orbitInclination,
                glowColor, glowRadius, atmosphereColor, bodyShape, texture, rings,
                orbitParentSet, orbitingPlanet, landingRadiusScale, shadowRadiusScale, layers,
                displayName, null, null);
    }

    /**
     * Stores each argument as given; the lists are kept by reference, so a caller that later
     * changes a list it passed in also changes this override.
     */
    public BodyOverride(ResourceLocation destination, Double x, Double y, Double z, Float size,
                        Float tiltX, Float tiltY, Float rotationSpeed, Boolean emissive,
                        Float atmosphereThickness, Float orbitRadius, Float orbitSpeed,
                        Float orbitPhase, Float orbitInclination, Integer glowColor, Float glowRadius,
                        Integer atmosphereColor, PlanetLayer.Shape bodyShape, ResourceLocation texture,
                        List<PlanetRing> rings, boolean orbitParentSet, ResourceLocation orbitingPlanet,
                        Float landingRadiusScale, Float shadowRadiusScale, List<PlanetLayer> layers,
                        String displayName, String galaxy, String system) {
        this.destination = destination;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.rotationSpeed = rotationSpeed;
        this.emissive = emissive;
        this.atmosphereThickness = atmosphereThickness;
        this.orbitRadius = orbitRadius;
        this.orbitSpeed = orbitSpeed;
        this.orbitPhase = orbitPhase;
        this.orbitInclination = orbitInclination;
        this.glowColor = glowColor;
        this.glowRadius = glowRadius;
        this.atmosphereColor = atmosphereColor;
        this.bodyShape = bodyShape;
        this.texture = texture;
        this.rings = rings;
        this.orbitParentSet = orbitParentSet;
        this.orbitingPlanet = orbitingPlanet;
        this.landingRadiusScale = landingRadiusScale;
        this.shadowRadiusScale = shadowRadiusScale;
        this.layers = layers;
        this.displayName = displayName;
        this.galaxy = galaxy;
        this.system = system;
    }

    /** Parses one override file; a missing {@code destination} yields {@code null}. */
    public static BodyOverride fromJson(JsonObject json) {
        // Returns null instead of throwing for a null object or a missing destination, so callers
        // must check the result before use.
        if (json == null || !json.has("destination")) {
            return null;
        }
        ResourceLocation destination = new ResourceLocation(json.get("destination").getAsString());
        // The coordinates stay null unless planet_location is present, which leaves the body's
        // position untouched in apply.
        Double x = null, y = null, z = null;
        if (json.has("planet_location")) {
            JsonArray location = json.getAsJsonArray("planet_location");
            // Rejects arrays of the wrong length, for example [1, 2] or [1, 2, 3, 4], instead of
            // filling only some of the axes.
            if (location.size() != 3) {
                throw new IllegalArgumentException("planet_location must contain exactly 3 numbers");
            }
            // Array order is x, y, z; Gson throws if an element is not a number.
            x = location.get(0).getAsDouble();
            y = location.get(1).getAsDouble();
            z = location.get(2).getAsDouble();
        }
        // Arguments follow the full constructor's order exactly. The orbiting_planet presence flag
        // is passed separately from parseParent's result, so {"orbiting_planet": "none"} yields
        // orbitParentSet true with a null parent, which clears the parent in apply.
        return new BodyOverride(destination, x, y, z,
                optionalFloat(json, "planet_size"),
                optionalFloat(json, "tilt_x"),
                optionalFloat(json, "tilt_y"),
                optionalFloat(json, "rotation_speed"),
                json.has("emissive") ? json.get("emissive").getAsBoolean() : null,
                optionalFloat(json, "atmosphere_thickness"),
                optionalFloat(json, "orbit_radius"),
                optionalFloat(json, "orbit_speed"),
                optionalFloat(json, "orbit_phase"),
                optionalFloat(json, "orbit_inclination"),
                json.has("glow_color") ? PlanetManager.parseHexColor(json.get("glow_color").getAsString()) : null,
                optionalFloat(json, "glow_radius"),
                json.has("atmosphere_color")
                        ? PlanetManager.parseHexColor(json.get("atmosphere_color").getAsString()) : null,
                json.has("planet_shape") ? PlanetLayer.Shape.parse(json.get("planet_shape").getAsString()) : null,
                json.has("planet_texture") ? new ResourceLocation(json.get("planet_texture").getAsString()) : null,
                json.has("rings") ? RingCodec.fromJson(json.getAsJsonArray("rings")) : null,
                json.has("orbiting_planet"),
                parseParent(json),
                optionalFloat(json, "landing_radius_scale"),
                optionalFloat(json, "shadow_radius_scale"),
                json.has("planet_layers") ? LayerCodec.fromJson(json.getAsJsonArray("planet_layers")) : null,
                json.has("display_name") ? json.get("display_name").getAsString() : null,
                json.has("galaxy") ? json.get("galaxy").getAsString() : null,
                json.has("system") ? json.get("system").getAsString() : null);
    }

    /** Serialises this override (only the keys the override actually carries). */
    public JsonObject toJson() {
        // Emits only the set fields, so feeding the output back to fromJson rebuilds an equivalent
        // override.
        JsonObject json = new JsonObject();
        json.addProperty("destination", destination.toString());
        // Location is written only when all three axes are set; fromJson always sets them
        // together, so a parsed override round-trips.
        if (x != null && y != null && z != null) {
            JsonArray location = new JsonArray();
            location.add(x);
            location.add(y);
            location.add(z);
            json.add("planet_location", location);
        }
        if (size != null) json.addProperty("planet_size", size);
        if (tiltX != null) json.addProperty("tilt_x", tiltX);
        if (tiltY != null) json.addProperty("tilt_y", tiltY);
        if (rotationSpeed != null) json.addProperty("rotation_speed", rotationSpeed);
        if (emissive != null) json.addProperty("emissive", emissive);
        if (atmosphereThickness != null) json.addProperty("atmosphere_thickness", atmosphereThickness);
        if (orbitRadius != null) json.addProperty("orbit_radius", orbitRadius);
        if (orbitSpeed != null) json.addProperty("orbit_speed", orbitSpeed);
        if (orbitPhase != null) json.addProperty("orbit_phase", orbitPhase);
        if (orbitInclination != null) json.addProperty("orbit_inclination", orbitInclination);
        // Same eight-digit hex format as atmosphere_color below, which parseHexColor reads back.
        if (glowColor != null) json.addProperty("glow_color", String.format("#%08X", glowColor));
        if (glowRadius != null) json.addProperty("glow_radius", glowRadius);
        if (atmosphereColor != null) {
            json.addProperty("atmosphere_color", String.format("#%08X", atmosphereColor));
        }
        if (bodyShape != null) {
            // Locale.ROOT keeps the lower-casing independent of the default locale, so a name such
            // as SPHERE always becomes "sphere".
            json.addProperty("planet_shape", bodyShape.name().toLowerCase(Locale.ROOT));
        }
        if (texture != null) json.addProperty("planet_texture", texture.toString());
        if (rings != null) json.add("rings", RingCodec.toJson(rings));
        // A cleared parent is written as "none", which parseParent maps back to null, so the round
        // trip preserves the difference between "clear" and "keep".
        if (orbitParentSet) {
            json.addProperty("orbiting_planet", orbitingPlanet == null ? "none" : orbitingPlanet.toString());
        }
        if (landingRadiusScale != null) json.addProperty("landing_radius_scale", landingRadiusScale);
        if (shadowRadiusScale != null) json.addProperty("shadow_radius_scale", shadowRadiusScale);
        if (layers != null) json.add("planet_layers", LayerCodec.toJson(layers));
        if (displayName != null) json.addProperty("display_name", displayName);
        if (galaxy != null) json.addProperty("galaxy", galaxy);
        if (system != null) json.addProperty("system", system);
        return json;
    }

    /** Returns {@code body} with this override's set fields applied; unset fields keep their value. */
    public WorldPlanet apply(WorldPlanet body) {
        // A null body passes through as null instead of throwing.
        if (body == null) {
            return null;
        }
        // The numeric merge runs first, and each later step builds on its result, so appearance,
        // rings and the other steps see the already-moved body.
        WorldPlanet result = applyNumbers(body);
        // withAppearance takes all five values at once, so it is called only when at least one is
        // set; the unset ones are filled from result, for example an override with only glowRadius
        // 2.0 keeps the body's glow colour, atmosphere colour, shape and texture.
        if (glowColor != null || glowRadius != null || atmosphereColor != null
                || bodyShape != null || texture != null) {
            result = result.withAppearance(
                    glowColor != null ? glowColor : result.glowColor,
                    glowRadius != null ? glowRadius : result.glowRadius,
                    atmosphereColor != null ? atmosphereColor : result.atmosphereColor,
                    bodyShape != null ? bodyShape : result.bodyShape,
                    texture != null ? texture : result.texture);
        }
        // Rings and layers are swapped in whole when set; a null list skips the call.
        if (rings != null) {
            result = result.withRings(rings);
        }
        if (layers != null) {
            result = result.withLayers(layers);
        }
        // Called whenever the key was present, even with a null parent, which removes the body's
        // orbit parent.
        if (orbitParentSet) {
            result = result.withOrbitParent(orbitingPlanet);
        }
        // Both scales go through one call, so an override setting only landingRadiusScale passes
        // the body's own shadowRadiusScale back unchanged.
        if (landingRadiusScale != null || shadowRadiusScale != null) {
            result = result.withScales(
                    landingRadiusScale != null ? landingRadiusScale : result.landingRadiusScale,
                    shadowRadiusScale != null ? shadowRadiusScale : result.shadowRadiusScale);
        }
        // Text fields are applied last and only when non-null; these three are calls on result
        // itself rather than reassignments of it.
        if (displayName != null) {
            result.displayName(displayName);
        }
        if (galaxy != null) {
            result.galaxy(galaxy);
        }
        if (system != null) {
            result.system(system);
        }
        return result;
    }

    /**
     * Combines each numeric field with the body's value, taking the override's number when set.
     * For example, an override with only y = 80 moves the body to Y 80 while x, z, size, tilt and
     * orbit values are taken from the body.
     */
    private WorldPlanet applyNumbers(WorldPlanet body) {
        return body.withStudioEdits(
                x != null ? x : body.x,
                y != null ? y : body.y,
                z != null ? z : body.z,
                size != null ? size : body.size,
                tiltX != null ? tiltX : body.tiltX,
                tiltY != null ? tiltY : body.tiltY,
                rotationSpeed != null ? rotationSpeed : body.rotationSpeed,
                emissive != null ? emissive : body.emissive,
                // The atmosphere colour passes through here; the override's colour is applied in withAppearance.
                body.atmosphereColor,
                atmosphereThickness != null ? atmosphereThickness : body.atmosphereThickness,
                orbitRadius != null ? orbitRadius : body.orbitRadius,
                orbitSpeed != null ? orbitSpeed : body.orbitSpeed,
                orbitPhase != null ? orbitPhase : body.orbitPhase,
                orbitInclination != null ? orbitInclination : body.orbitInclination);
    }

    /**
     * Maps the orbiting_planet value to a parent location: blank text or "none" in any case (for
     * example "None") gives null, and any other text is parsed as a resource location.
     */
    private static ResourceLocation parseParent(JsonObject json) {
        if (!json.has("orbiting_planet")) {
            return null;
        }
        String value = json.get("orbiting_planet").getAsString();
        if (value == null || value.isBlank() || "none".equalsIgnoreCase(value)) {
            return null;
        }
        return new ResourceLocation(value);
    }

    /**
     * Absent keys give null, which apply reads as "keep the body's value"; a present key is
     * converted with Gson's getAsFloat.
     */
    private static Float optionalFloat(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsFloat() : null;
    }
}
