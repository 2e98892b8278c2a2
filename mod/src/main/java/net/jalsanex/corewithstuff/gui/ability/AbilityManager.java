/*
 * Loads ability trees from JSON resources in the "cws_ability" folder into two static maps that
 * every reader shares: TREES, keyed by file location, and ALL_NODES, a flat index of every node by
 * its id. The m_5787_ override forwards each reload to apply, which empties both maps and rebuilds
 * them, so they only ever reflect the latest load. A file that fails to parse is logged and
 * skipped, and the rest still load.
 */
package net.jalsanex.corewithstuff.gui.ability;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class AbilityManager extends SimpleJsonResourceReloadListener {
    /**
     * The ResourceLocation adapter turns a JSON string into an id, so fields such as
     * AbilityNode.icon can be written as plain text.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, (JsonDeserializer<ResourceLocation>) (json, type, ctx) -> new ResourceLocation(json.getAsString()))
            .create();

    public static final Map<ResourceLocation, AbilityTreeData> TREES = new HashMap<>();
    public static final Map<String, AbilityNode> ALL_NODES = new HashMap<>();

    public AbilityManager() {
        super(GSON, "cws_ability");
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectIn, ResourceManager resourceManagerIn, ProfilerFiller profilerIn) {
        // Clearing first keeps trees and nodes that were removed from the packs from lingering
        // across reloads.
        TREES.clear();
        ALL_NODES.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objectIn.entrySet()) {
            ResourceLocation location = entry.getKey();
            // Locations whose m_135827_ is not "corewithstuff" are ignored entirely.
            if (!location.m_135827_().equals("corewithstuff")) continue;
            try {
                AbilityTreeData data = GSON.fromJson(entry.getValue(), AbilityTreeData.class);
                if (data != null) {
                    // A missing or empty title falls back to the location's m_135815_ text.
                    if (data.title == null || data.title.isEmpty()) data.title = location.m_135815_();
                    TREES.put(location, data);
                    // Node ids are global: when two trees define the same id, the tree handled
                    // later overwrites the earlier node in ALL_NODES, while TREES keeps both
                    // trees.
                    if (data.nodes != null) ALL_NODES.putAll(data.nodes);
                }
            } catch (Exception e) {
                System.err.println("Failed to load CWS ability tree: " + location);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> o, ResourceManager manager, ProfilerFiller filler) {
        apply(o, manager, filler);
    }

    public static class AbilityTreeData {
        public String title;
        public Map<String, AbilityNode> nodes;
    }
}
