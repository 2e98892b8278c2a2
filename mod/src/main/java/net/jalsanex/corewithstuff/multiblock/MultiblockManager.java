/*
 * Loads multiblock pattern definitions from JSON resources in the cws_multiblock folder into a
 * static map keyed by resource location. It also finds the pattern that belongs to a given
 * controller block. Each reload rebuilds the map from scratch, and lookups scan it in order.
 */
package net.jalsanex.corewithstuff.multiblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;

public class MultiblockManager extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Shared by every instance. apply rewrites it on each reload, and getPatternForController
     * reads it.
     */
    public static final Map<ResourceLocation, MultiblockPattern> MULTIBLOCKS = new HashMap<>();

    public MultiblockManager() {
        super(GSON, "cws_multiblock");
    }

    protected void apply(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        // Cleared first so that patterns whose files have been removed don't survive a reload.
        // Entries that aren't JSON objects are skipped without error.
        MULTIBLOCKS.clear();
        pObject.forEach((location, element) -> {
            if (element.isJsonObject()) {
                MULTIBLOCKS.put(location, new MultiblockPattern(element.getAsJsonObject()));
            }
        });
    }

    public static MultiblockPattern getPatternForController(Block controllerBlock) {
        // Returns the first pattern whose controller is the same block object. If two patterns
        // share a controller, which one wins depends on HashMap order. Returns null when nothing
        // matches.
        for (MultiblockPattern pattern : MULTIBLOCKS.values()) {
            if (pattern.getController() == controllerBlock) {
                return pattern;
            }
        }
        return null;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        apply(pObject, pResourceManager, pProfiler);
    }
}
