/*
 * Holds one immutable set of sky parameters (star brightness and density, three band tints with a
 * band strength, and exactly three nebula lobes) and moves it between JSON, a network buffer and
 * two global lookup maps keyed by dimension. Every constructor path builds a fresh lobe array of
 * exactly NEBULAS entries, so toJson, write and read can rely on a fixed count. Edits go through
 * the with methods, which build new instances rather than mutating this one. forDimension resolves
 * a dimension by checking CLIENT, then SERVER, and otherwise returns DEFAULT.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Star, nebula and Milky Way tuning shown by the sky. Besides the star and band
 * settings there are {@link #NEBULAS} lobes: each lobe has a direction on the
 * sphere (yaw/pitch, degrees), a {@link Nebula#size size}, a
 * {@link Nebula#strength strength} (0 keeps a slot empty) and its own
 * {@link Nebula#color colour}. Each dimension without its own settings uses
 * {@link #DEFAULT}. The client map is looked up first, then the server map.
 */
public final class SkySettings {

    /** Lobes per sky. */
    public static final int NEBULAS = 3;

    /** The settings every dimension starts from. */
    public static final SkySettings DEFAULT = new SkySettings(null, 1.8F, 1.0F,
            -1, -1, -1, 1.0F,
            new Nebula[] {
                    new Nebula(-36.3F, 10.4F, 7.0F, 0.72F, 0xFF942EFF),
                    new Nebula(126.4F, -26.2F, 10.0F, 0.62F, 0xFF1CA2DA),
                    new Nebula(0.0F, 0.0F, 12.0F, 0.0F, 0xFFFFFFFF)});

    /** a lobe: position on the sphere, angular size, strength (0 = empty
     *  slot), and colour (0xAARRGGBB). */
    public record Nebula(float yaw, float pitch, float size, float strength, int color) {
        /**
         * Each of these methods returns a new record that differs only in the named component,
         * because record components cannot be reassigned.
         */
        public Nebula withYaw(float value) { return new Nebula(value, pitch, size, strength, color); }
        public Nebula withPitch(float value) { return new Nebula(yaw, value, size, strength, color); }
        public Nebula withSize(float value) { return new Nebula(yaw, pitch, value, strength, color); }
        public Nebula withStrength(float value) { return new Nebula(yaw, pitch, size, value, color); }
        public Nebula withColor(int value) { return new Nebula(yaw, pitch, size, strength, value); }
        /**
         * dirX, dirY and dirZ turn yaw and pitch into a unit vector: yaw 0 and pitch 0 give (0, 0,
         * 1), yaw 90 gives (1, 0, 0), and pitch 90 gives (0, 1, 0) for any yaw.
         */
        public float dirX() { return (float) (Math.cos(Math.toRadians(pitch)) * Math.sin(Math.toRadians(yaw))); }
        public float dirY() { return (float) Math.sin(Math.toRadians(pitch)); }
        public float dirZ() { return (float) (Math.cos(Math.toRadians(pitch)) * Math.cos(Math.toRadians(yaw))); }
    }

    /**
     * Null for DEFAULT and for instances built by read, because the buffer format carries no
     * dimension.
     */
    public final ResourceLocation dimension;
    // stars
    public final float starIntensity;
    public final float starDensity;
    // Milky Way
    public final int deepTint, bandColdTint, bandWarmTint;
    public final float bandStrength;
    // nebulas
    public final Nebula[] nebulas;

    public SkySettings(ResourceLocation dimension, float starIntensity, float starDensity,
            int deepTint, int bandColdTint, int bandWarmTint, float bandStrength, Nebula[] nebulas) {
        this.dimension = dimension;
        this.starIntensity = starIntensity;
        this.starDensity = starDensity;
        this.deepTint = deepTint;
        this.bandColdTint = bandColdTint;
        this.bandWarmTint = bandWarmTint;
        this.bandStrength = bandStrength;
        // A fresh array is always allocated, so the caller's array is never kept and later changes
        // to it do not reach this instance.
        this.nebulas = new Nebula[NEBULAS];
        for (int i = 0; i < NEBULAS; i++) {
            // A null array, a short array or null entries are padded with DEFAULT_NEBULA, and
            // entries beyond NEBULAS are dropped. For example, a one-element array keeps that lobe
            // and fills slots 1 and 2 with empty lobes.
            this.nebulas[i] = nebulas != null && i < nebulas.length && nebulas[i] != null ? nebulas[i] : DEFAULT_NEBULA;
        }
    }

    /**
     * An empty lobe with strength 0, size 10 and colour 0xFFFFFFFF.
     */
    private static final Nebula DEFAULT_NEBULA = new Nebula(0F, 0F, 10F, 0F, 0xFFFFFFFF);

    /**
     * Both maps keep insertion order, and forDimension gives a CLIENT entry priority over a SERVER
     * entry with the same key.
     */
    public static final Map<ResourceLocation, SkySettings> SERVER = new LinkedHashMap<>();
    public static final Map<ResourceLocation, SkySettings> CLIENT = new LinkedHashMap<>();

    /** the settings for a dimension: client first, then server, then the
     *  defaults. */
    public static SkySettings forDimension(ResourceLocation dimension) {
        SkySettings settings = CLIENT.get(dimension);
        if (settings != null) return settings;
        settings = SERVER.get(dimension);
        return settings != null ? settings : DEFAULT;
    }

    // --- immutable edits ---

    public SkySettings withDimension(ResourceLocation value) {
        return new SkySettings(value, starIntensity, starDensity, deepTint, bandColdTint, bandWarmTint, bandStrength, nebulas);
    }

    public SkySettings withStars(float intensity, float density) {
        return new SkySettings(dimension, intensity, density, deepTint, bandColdTint, bandWarmTint, bandStrength, nebulas);
    }

    public SkySettings withTints(int deep, int cold, int warm, float band) {
        return new SkySettings(dimension, starIntensity, starDensity, deep, cold, warm, band, nebulas);
    }

    /**
     * An out-of-range index or a null lobe returns this unchanged rather than throwing.
     */
    public SkySettings withNebula(int index, Nebula nebula) {
        if (index < 0 || index >= NEBULAS || nebula == null) return this;
        // Cloning leaves this instance's lobe array untouched, and the constructor then copies the
        // clone again.
        Nebula[] copy = nebulas.clone();
        copy[index] = nebula;
        return new SkySettings(dimension, starIntensity, starDensity, deepTint, bandColdTint, bandWarmTint, bandStrength, copy);
    }

    // --- JSON ---

    /** reads one "sky" object; lobes missing from the "nebulas" array keep
     *  their defaults. */
    public static SkySettings fromJson(JsonObject json) {
        if (json == null) return null;
        // Without a "dimension" key the result has a null dimension.
        ResourceLocation dimension = json.has("dimension") ? new ResourceLocation(json.get("dimension").getAsString()) : null;
        Nebula[] nebulas = new Nebula[NEBULAS];
        JsonArray array = json.has("nebulas") ? json.getAsJsonArray("nebulas") : new JsonArray();
        for (int i = 0; i < NEBULAS; i++) {
            // A missing or non-object entry takes DEFAULT's lobe for that slot. A present object
            // fills its own missing fields with yaw 0, pitch 0, size 10, strength 0 and
            // 0xFFFFFFFF, so an empty object {} yields an empty lobe rather than DEFAULT's lobe.
            if (i < array.size() && array.get(i).isJsonObject()) {
                JsonObject nebula = array.get(i).getAsJsonObject();
                nebulas[i] = new Nebula(floatOr(nebula, "yaw", 0F), floatOr(nebula, "pitch", 0F),
                        floatOr(nebula, "size", 10F), floatOr(nebula, "strength", 0F),
                        nebula.has("color") ? PlanetManager.parseHexColor(nebula.get("color").getAsString()) : 0xFFFFFFFF);
            } else {
                nebulas[i] = DEFAULT.nebulas[i];
            }
        }
        // The star values fall back to DEFAULT's 1.8 and 1.0, band strength falls back to 1, and
        // the tints fall back through colour().
        return new SkySettings(dimension,
                floatOr(json, "star_intensity", DEFAULT.starIntensity), floatOr(json, "star_density", DEFAULT.starDensity),
                colour(json, "deep_tint"), colour(json, "band_cold_tint"), colour(json, "band_warm_tint"),
                floatOr(json, "band_strength", 1F), nebulas);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (dimension != null) json.addProperty("dimension", dimension.toString());
        json.addProperty("star_intensity", starIntensity);
        json.addProperty("star_density", starDensity);
        // %08X prints the int as unsigned hex padded to eight digits, so -1 becomes "#FFFFFFFF".
        json.addProperty("deep_tint", String.format("#%08X", deepTint));
        json.addProperty("band_cold_tint", String.format("#%08X", bandColdTint));
        json.addProperty("band_warm_tint", String.format("#%08X", bandWarmTint));
        json.addProperty("band_strength", bandStrength);
        JsonArray array = new JsonArray();
        for (Nebula nebula : nebulas) {
            JsonObject object = new JsonObject();
            object.addProperty("yaw", nebula.yaw());
            object.addProperty("pitch", nebula.pitch());
            object.addProperty("size", nebula.size());
            object.addProperty("strength", nebula.strength());
            object.addProperty("color", String.format("#%08X", nebula.color()));
            array.add(object);
        }
        json.add("nebulas", array);
        return json;
    }

    /**
     * Sends 24 bytes of star and band values, then 20 bytes for each of the three lobes, 84 bytes
     * in all. The dimension is not written, and read must consume the fields in exactly this
     * order.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeFloat(starIntensity);
        buffer.writeFloat(starDensity);
        buffer.writeInt(deepTint);
        buffer.writeInt(bandColdTint);
        buffer.writeInt(bandWarmTint);
        buffer.writeFloat(bandStrength);
        for (Nebula nebula : nebulas) {
            buffer.writeFloat(nebula.yaw());
            buffer.writeFloat(nebula.pitch());
            buffer.writeFloat(nebula.size());
            buffer.writeFloat(nebula.strength());
            buffer.writeInt(nebula.color());
        }
    }

    public static SkySettings read(FriendlyByteBuf buffer) {
        float starIntensity = buffer.readFloat();
        float starDensity = buffer.readFloat();
        int deepTint = buffer.readInt();
        int bandColdTint = buffer.readInt();
        int bandWarmTint = buffer.readInt();
        float bandStrength = buffer.readFloat();
        Nebula[] nebulas = new Nebula[NEBULAS];
        for (int i = 0; i < NEBULAS; i++) {
            nebulas[i] = new Nebula(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readInt());
        }
        // The decoded settings carry no dimension; withDimension can attach one.
        return new SkySettings(null, starIntensity, starDensity, deepTint, bandColdTint, bandWarmTint, bandStrength, nebulas);
    }

    /**
     * Only a missing key uses the fallback. A key that is present but holds something other than a
     * number makes the Gson accessor throw.
     */
    private static float floatOr(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }

    /**
     * A missing key gives 0xFFFFFFFF, and a present string is parsed by
     * PlanetManager.parseHexColor.
     */
    private static int colour(JsonObject json, String key) {
        return json.has(key) ? PlanetManager.parseHexColor(json.get(key).getAsString()) : 0xFFFFFFFF;
    }
}
