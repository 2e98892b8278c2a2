/*
 * Rebuilds a static table of throwable settings on each reload from every JSON file under the
 * cws_items data folder, keyed by the file's own resource location rather than by an item. The
 * reload hook forwards to apply, which clears the table and fills it again, and getProperties
 * reads the table, falling back to fresh defaults for any id it lacks.
 */
package net.jalsanex.corewithstuff.item.throwable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

public class CWSItemManager extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Public and static, so it is shared by every instance and holds only the last reload's
     * entries.
     */
    public static final Map<ResourceLocation, CWSThrowableProperties> PROPERTIES_MAP = new HashMap<>();


    public CWSItemManager() {
        super(GSON, "cws_items");
    }


    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        apply(objectMap, resourceManager, profiler);
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        PROPERTIES_MAP.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objectMap.entrySet()) {
            ResourceLocation location = entry.getKey();
            if (!entry.getValue().isJsonObject()) continue;

            JsonObject json = entry.getValue().getAsJsonObject();
            CWSThrowableProperties props = new CWSThrowableProperties();

            // Missing keys fall back to the defaults given here, which differ from the class's
            // own: a file with no velocity gets 2.5, not 3.0.
            props.velocity = GsonHelper.m_13820_(json, "velocity", 2.5f);
            props.damage = GsonHelper.m_13820_(json, "damage", 5.0f);
            props.gravity = GsonHelper.m_13820_(json, "gravity", 0.03f);
            // Only these four keys are read, so drawSpeed and the command fields keep the class
            // defaults.
            props.returnsToSender = GsonHelper.m_13855_(json, "returns_to_sender", false);

            PROPERTIES_MAP.put(location, props);
        }
        System.out.println("[CoreWithStuff] Loaded " + PROPERTIES_MAP.size() + " CWS Throwable Items from JSON.");
    }

    public static CWSThrowableProperties getProperties(ResourceLocation itemId) {
        // An unknown id gets a new object on each call with the class defaults (velocity 3.0,
        // damage 6.0, returns true), not this loader's fallbacks.
        return PROPERTIES_MAP.getOrDefault(itemId, new CWSThrowableProperties());
    }
}
