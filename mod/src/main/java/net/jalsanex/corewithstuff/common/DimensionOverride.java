package net.jalsanex.corewithstuff.common;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * One (de)serialised per-dimension cosmetic/physics override, with a leading
 * {@code dimension} key naming the target.
 * <p>
 * Every optional key is {@code null} when absent. {@link #skyboxSet}
 * distinguishes "key absent" (leave the texture untouched) from
 * "{@code texture: none}" (clear it), which a bare texture location cannot
 * express.
 * </p>
 */
public final class DimensionOverride {
    public final ResourceLocation dimension;
    /** {@code true} when the {@code texture} key was present; {@link #skyboxTexture} then overrides (possibly to none). */
    public final boolean skyboxSet;
    public final ResourceLocation skyboxTexture;
    public final Boolean useCoreSkybox;
    public final Double gravity;
    public final Boolean hasOxygen;
    public final Boolean hasRadiation;
    public final Boolean hasAcidRain;
    public final Boolean isBurning;
    public final Boolean bedWorks;
    public final Boolean negatesFallDamage;
    public final Boolean customLighting;
    public final Boolean environmentMeteors;
    public final Boolean distantStructures;

    public DimensionOverride(ResourceLocation dimension, boolean skyboxSet, ResourceLocation skyboxTexture,
            Boolean useCoreSkybox, Double gravity, Boolean hasOxygen, Boolean hasRadiation, Boolean hasAcidRain,
            Boolean isBurning, Boolean bedWorks, Boolean negatesFallDamage, Boolean customLighting,
            Boolean environmentMeteors, Boolean distantStructures) {
        this.dimension = dimension;
        this.skyboxSet = skyboxSet;
        this.skyboxTexture = skyboxTexture;
        this.useCoreSkybox = useCoreSkybox;
        this.gravity = gravity;
        this.hasOxygen = hasOxygen;
        this.hasRadiation = hasRadiation;
        this.hasAcidRain = hasAcidRain;
        this.isBurning = isBurning;
        this.bedWorks = bedWorks;
        this.negatesFallDamage = negatesFallDamage;
        this.customLighting = customLighting;
        this.environmentMeteors = environmentMeteors;
        this.distantStructures = distantStructures;
    }

    /** Parses one override file; a missing {@code dimension} yields {@code null}. */
    public static DimensionOverride fromJson(JsonObject json) {
        // A file without a dimension yields null for the caller to skip, rather than an exception.
        if (json == null || !json.has("dimension")) {
            return null;
        }
        return new DimensionOverride(
                new ResourceLocation(json.get("dimension").getAsString()),
                json.has("texture"), parseTexture(json),
                bool(json, "use_core_skybox"),
                json.has("gravity_multiplier") ? json.get("gravity_multiplier").getAsDouble() : null,
                bool(json, "has_oxygen"),
                bool(json, "has_radiation"),
                bool(json, "has_acid_rain"),
                bool(json, "is_burning"),
                bool(json, "bed_works"),
                bool(json, "negates_fall_damage"),
                bool(json, "use_custom_lighting"),
                bool(json, "environment_meteors"),
                bool(json, "use_distant_structures"));
    }

    /** Serialises this override (only the keys the override actually carries). */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("dimension", dimension.toString());
        // Writes "none" for a cleared texture, so reading the file back sets skyboxSet again with
        // a null texture instead of dropping the clear.
        if (skyboxSet) {
            json.addProperty("texture", skyboxTexture == null ? "none" : skyboxTexture.toString());
        }
        if (useCoreSkybox != null) json.addProperty("use_core_skybox", useCoreSkybox);
        if (gravity != null) json.addProperty("gravity_multiplier", gravity);
        if (hasOxygen != null) json.addProperty("has_oxygen", hasOxygen);
        if (hasRadiation != null) json.addProperty("has_radiation", hasRadiation);
        if (hasAcidRain != null) json.addProperty("has_acid_rain", hasAcidRain);
        if (isBurning != null) json.addProperty("is_burning", isBurning);
        if (bedWorks != null) json.addProperty("bed_works", bedWorks);
        if (negatesFallDamage != null) json.addProperty("negates_fall_damage", negatesFallDamage);
        if (customLighting != null) json.addProperty("use_custom_lighting", customLighting);
        // The three flag keys are the ones planet files use (PlanetJson), read by PlanetManager.
        if (environmentMeteors != null) json.addProperty("environment_meteors", environmentMeteors);
        if (distantStructures != null) json.addProperty("use_distant_structures", distantStructures);
        return json;
    }

    private static ResourceLocation parseTexture(JsonObject json) {
        if (!json.has("texture")) {
            return null;
        }
        String value = json.get("texture").getAsString();
        // Blank text and "none" in any letter case both clear the skybox; skyboxSet still records
        // that the key was present.
        if (value == null || value.isBlank() || "none".equalsIgnoreCase(value)) {
            return null;
        }
        return new ResourceLocation(value);
    }

    /**
     * Absent keys stay null so the dimension keeps its own value; a present non-boolean value
     * makes getAsBoolean throw.
     */
    private static Boolean bool(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsBoolean() : null;
    }
}
