/*
 * Loads every JSON file under the cws_nexus data folder on each resource reload into the static
 * NEXUS_REGISTRY, which the commands, tick handler and transform helper all read. Gson is given a
 * custom deserializer so power_id strings become ResourceLocation objects while the rest of
 * NexusData maps field by field.
 */
package net.jalsanex.corewithstuff.nexus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class NexusManager extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, new JsonDeserializer<ResourceLocation>() {
                @Override
                public ResourceLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // An object or array value makes getAsString throw, and apply then logs and
                    // skips the whole file.
                    return new ResourceLocation(json.getAsString());
                }
            })
            .create();

    public static final Map<String, NexusData> NEXUS_REGISTRY = new HashMap<>();

    public NexusManager() {
        super(GSON, "cws_nexus");
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first means a nexus whose file was removed is gone after the reload instead of
        // lingering from the previous load.
        NEXUS_REGISTRY.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objectMap.entrySet()) {
            try {
                NexusData data = GSON.fromJson(entry.getValue(), NexusData.class);
                // A file without an id falls back to entry.getKey().m_135815_(); two files
                // resolving to the same id leave only the one put last, in the HashMap's entry
                // order.
                if (data.id == null) data.id = entry.getKey().m_135815_();
                NEXUS_REGISTRY.put(data.id, data);
            } catch (Exception e) {
                System.err.println("Failed to load nexus file: " + entry.getKey());
                e.printStackTrace();
            }
        }
        System.out.println("Loaded " + NEXUS_REGISTRY.size() + " Nexus files!");
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> o, ResourceManager manager, ProfilerFiller filler) {
        // apply carries no override annotation; the loading runs only because this hook delegates
        // to it.
        apply(o, manager, filler);
    }
}
