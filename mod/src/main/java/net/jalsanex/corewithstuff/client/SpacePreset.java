package net.jalsanex.corewithstuff.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preset ladder for the whole space layer.
 *
 * Five selectable tiers - POTATO, LOW, MEDIUM, HIGH and ULTRA - each hold a
 * table of every space option they govern.  CUSTOM holds no table and is not
 * selectable; stepping from it re-enters the ladder at either end.  Unknown
 * keys resolve to HIGH.
 *
 * bodyQuantise and bodyMeshScale map the body quality level to the surface
 * quantisation and the mesh scale used for body rendering.
 */
public enum SpacePreset {

    POTATO("potato"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    ULTRA("ultra"),
    CUSTOM("custom");

    private final String key;
    /**
     * Insertion-ordered, so every tier's table iterates options in the order the static block
     * declares them.
     */
    private final Map<String, Object> table = new LinkedHashMap<>();

    /**
     * Tables start empty and are filled only by the static block below, which runs after all
     * constants exist.
     */
    SpacePreset(String key) { this.key = key; }

    /** The lookup key of this tier, as matched by byKey. */
    public String key() { return key; }

    /** True for the five selectable tiers; CUSTOM is display-only. */
    public boolean isPreset() { return this != CUSTOM; }

    /** This tier's value for one governed option, or null if it does not govern it. */
    public Object valueFor(String optionKey) { return table.get(optionKey); }

    /** This tier's table. */
    public Map<String, Object> table() { return table; }

    /** Next selectable tier, wrapping around and skipping CUSTOM. */
    public SpacePreset next() { return step(1); }

    /** Previous selectable tier, wrapping around and skipping CUSTOM. */
    public SpacePreset previous() { return step(-1); }

    /** Next selectable tier in the given direction, skipping CUSTOM. */
    private SpacePreset step(int delta) {
        SpacePreset[] all = values();
        if (this == CUSTOM) {
            return delta > 0 ? POTATO : ULTRA;   // CUSTOM re-enters the ring.
        }
        for (int i = 1; i <= all.length; i++) {
            // floorMod keeps the index non-negative when stepping back from POTATO, so ordinal 0
            // with delta -1 lands on 5 (CUSTOM), which is skipped, giving ULTRA.
            SpacePreset candidate = all[Math.floorMod(ordinal() + delta * i, all.length)];
            if (candidate.isPreset()) {
                return candidate;
            }
        }
        // Reached only if no constant is selectable, which cannot happen while POTATO..ULTRA
        // exist.
        return HIGH;                              // unreachable: safety only.
    }

    /**
     * Body-geometry quantisation level for one body quality level, a function
     * of quality only.  Quality 0 gives 1, quality 1 gives 0.55, quality 2
     * gives 0.2, and quality 3..4 give 0.
     */
    public static float bodyQuantise(int bodyQuality) {
        // Quality is clamped to 0..4 first, so -3 reads as quality 0 and 9 as quality 4.
        switch (Math.max(0, Math.min(4, bodyQuality))) {
            case 0:  return 1.00f;
            case 1:  return 0.55f;
            case 2:  return 0.20f;
            default: return 0.00f;
        }
    }

    /**
     * Relative mesh scale per body quality level: 1.0 at quality 3, smaller
     * below it and larger at quality 4.
     */
    public static float bodyMeshScale(int bodyQuality) {
        // Same 0..4 clamp as bodyQuantise, so out-of-range qualities reuse the end values.
        switch (Math.max(0, Math.min(4, bodyQuality))) {
            case 0:  return 0.35f;
            case 1:  return 0.55f;
            case 2:  return 0.80f;
            case 3:  return 1.00f;
            default: return 1.45f;
        }
    }

    /** Resolve a key back to a preset; unknown keys fall back to HIGH. */
    public static SpacePreset byKey(String key) {
        for (SpacePreset preset : values()) {
            // Case-insensitive, so "Ultra" and "ULTRA" both match; a null key matches nothing and
            // falls back to HIGH.
            if (preset.key.equalsIgnoreCase(key)) {
                return preset;
            }
        }
        return HIGH;
    }

    /** A copy of all governed option keys with their HIGH values. */
    public static Map<String, Object> governedKeys() {
        // A fresh HashMap, so callers may change it without touching HIGH's table, but its order
        // is not the ladder order.
        return new HashMap<>(HIGH.table);
    }

    /** Append one governed option across all five tier tables, in ladder order. */
    private static void ladder(String key, Object potato, Object low, Object medium,
                               Object high, Object ultra) {
        // Every option must go through here so all five tables keep the same key set.
        POTATO.table.put(key, potato);
        LOW.table.put(key, low);
        MEDIUM.table.put(key, medium);
        HIGH.table.put(key, high);
        ULTRA.table.put(key, ultra);
    }

    static {
        // --- Lighting --------------------------------------------------------

        ladder("space_lighting", true, true, true, true, true);
        // Integer quality levels run 0..4; options capped at 3 give ULTRA the same level as HIGH.
        ladder("space_lighting_quality", 0, 1, 2, 3, 4);
        ladder("space_lighting_range", 64.0, 96.0, 144.0, 192.0, 320.0);
        ladder("space_lighting_shadow_range", 12.0, 18.0, 24.0, 28.0, 32.0);
        ladder("space_lighting_ao", 0.5, 0.8, 1.0, 1.0, 1.2);
        ladder("space_lighting_ao_radius", 1.0, 1.2, 1.6, 1.6, 2.0);
        ladder("space_lighting_gi", 0.0, 0.4, 0.8, 1.0, 1.4);
        ladder("space_lighting_specular", 0.0, 0.15, 0.28, 0.35, 0.5);
        ladder("space_lighting_volumetrics", 0.0, 0.0, 0.25, 0.38, 0.55);
        ladder("space_lighting_bounce", 0.0, 0.5, 0.8, 1.0, 1.3);
        ladder("space_lighting_bloom", 0.0, 0.3, 0.5, 0.6, 0.85);
        ladder("space_lighting_reflections", 0.0, 0.0, 0.7, 1.0, 1.0);
        ladder("space_lighting_entity_shadows", true, true, true, true, true);
        ladder("space_lighting_terrain_shadows", true, true, true, true, true);

        // --- Bodies and background ------------------------------------------

        ladder("space_body_quality", 0, 1, 2, 3, 4);
        ladder("blackhole_quality", 0, 1, 2, 3, 3);
        ladder("blackhole_accretion_disk", false, false, true, true, true);
        ladder("galaxy_quality", 0, 1, 2, 3, 3);
        ladder("galaxy_star_density", 0.35, 0.60, 1.00, 1.20, 1.70);
        ladder("galaxy_dust_lanes", false, false, true, true, true);

        // --- Meteors and ring physics ---------------------------------------

        ladder("space_meteors", false, true, true, true, true);
        ladder("space_meteor_quality", 0, 1, 2, 3, 3);
        ladder("space_meteor_density", 0.08, 0.15, 0.22, 0.30, 0.45);
        ladder("meteor_ring_physics", false, false, true, true, true);
        ladder("meteor_ring_quality", 0, 1, 2, 3, 3);
        // Boxed as Integer, unlike the Double ranges above, so readers must cast by option type.
        ladder("meteor_ring_collision_budget", 16, 32, 96, 160, 256);
    }
}
