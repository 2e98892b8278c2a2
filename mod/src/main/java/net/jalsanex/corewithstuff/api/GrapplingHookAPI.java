/*
 * Keeps one static table of hook types keyed by ResourceLocation. Callers add entries through
 * registerHook, which wraps the raw stats in a HookStats holder whose fields are final and cannot
 * be reassigned.
 */
package net.jalsanex.corewithstuff.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class GrapplingHookAPI {
    // Registry of hook types added through registerHook
    public static final Map<ResourceLocation, HookStats> CUSTOM_HOOKS = new HashMap<>();

    /**
     * The key is built from id as given. Registering the same id twice replaces the earlier stats,
     * because HashMap.put overwrites the existing entry.
     */
    public static void registerHook(String id, float speed, int color, float thickness, String headItem, String ropeTexture) {
        CUSTOM_HOOKS.put(new ResourceLocation(id), new HookStats(speed, color, thickness, headItem, ropeTexture));
    }

    public static class HookStats {
        public final float speed;
        public final int color;
        public final float thickness;
        public final String headItem;
        public final String ropeTexture;

        public HookStats(float speed, int color, float thickness, String headItem, String ropeTexture) {
            this.speed = speed;
            this.color = color;
            this.thickness = thickness;
            this.headItem = headItem;
            this.ropeTexture = ropeTexture;
        }
    }
}
