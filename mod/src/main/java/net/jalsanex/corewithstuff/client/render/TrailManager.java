/*
 * Holds a static registry of trail definitions keyed by id, which renderers query for a player's
 * active trail. Each definition is a list of layers, and each layer keeps its settings in public
 * fields with defaults.
 */
package net.jalsanex.corewithstuff.client.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrailManager {

    private static final Map<String, TrailDefinition> TRAIL_REGISTRY = new HashMap<>();

    public static void registerTrail(String id, TrailDefinition def) {
        TRAIL_REGISTRY.put(id, def);
    }

    public static TrailDefinition getTrail(String id) {
        return TRAIL_REGISTRY.get(id);
    }

    /**
     * Returns the registry's live key set, so later register or clear calls show through it.
     */
    public static Set<String> getAvailableTrailIds() {
        return TRAIL_REGISTRY.keySet();
    }

    public static class TrailDefinition {
        public List<TrailLayer> layers = new ArrayList<>();
    }

    public static void clearTrails() {
        TRAIL_REGISTRY.clear();
    }

    public static class TrailLayer {
        public String type = "";

        public String outer_color = "#FFFFFF";
        public String inner_color = "#FFFFFF";
        public float outer_opacity = 0.4f;
        public float inner_opacity = 1.0f;
        public float arc_chance = 1.0f;
        public int arc_amount = 1;
        public String limb = "chest";
        public float speed = 1.0f;

        public String top_color = "#FF0000";
        public String mid_color = "#FFA500";
        public String bot_color = "#FFFF00";

        public float base_opacity = 0.8f;
        public int spacing = 2;
        public int lifetime = 20;

        public boolean replicate_player = true;
        public String color = "#FFFFFF";

        /**
         * Strips every '#' and reads the rest as hex, so "#FF8800" gives 0xFF8800; null, empty or
         * non-hex input returns def.
         */
        public int parseHex(String hex, int def) {
            if (hex == null || hex.isEmpty()) return def;
            try {
                return Integer.parseInt(hex.replace("#", ""), 16);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
