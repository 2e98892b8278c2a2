/*
 * Reads trail JSON files from the cws_trails resource folder on each reload and keeps the raw JSON
 * text of every file in the shared RAW_TRAILS map. Only on a client distribution, it also parses
 * each file into a TrailManager.TrailDefinition and registers it with TrailManager. The reload
 * hook delegates to apply. Both stores are cleared before they are refilled, so entries from
 * removed files do not linger.
 */
package net.jalsanex.corewithstuff.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.jalsanex.corewithstuff.client.render.TrailManager;

public class TrailDataLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    // SERVER VERİSİ: trail yolu -> ham JSON metni
    public static final Map<String, String> RAW_TRAILS = new HashMap<>();

    public TrailDataLoader() {
        super(GSON, "cws_trails");
    }

    protected void apply(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        // 1. SERVER: Dosyaları Hafızaya Oku (Hem Client hem Server için)
        RAW_TRAILS.clear();
        pObject.forEach((location, jsonElement) -> {
            RAW_TRAILS.put(location.m_135815_(), jsonElement.toString());
        });

        // The distribution check keeps the client-only method from being reached on a dedicated
        // server, where the @OnlyIn method is not present.
        if (FMLEnvironment.dist.isClient()) {
            loadClientTrails(pObject);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void loadClientTrails(Map<ResourceLocation, JsonElement> pObject) {
        TrailManager.clearTrails(); // Eski trailleri temizle

        pObject.forEach((location, jsonElement) -> {
            try {
                TrailManager.TrailDefinition def = GSON.fromJson(jsonElement, TrailManager.TrailDefinition.class);
                TrailManager.registerTrail(location.m_135815_(), def);
            } catch (Exception e) {
                System.out.println("Failed to load trail on client: " + location);
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        apply(pObject, pResourceManager, pProfiler);
    }
}
