/*
 * Loads beam definitions from the JSON files under the cws_beams resource folder on every resource
 * reload. Gson parses each file into a BeamManager.BeamDefinition, which is registered with
 * BeamManager. The reload hook delegates to apply, and apply empties the manager first, so the
 * beams match the files of the latest reload.
 */
package net.jalsanex.corewithstuff.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.jalsanex.corewithstuff.client.render.BeamManager;

public class BeamDataLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();

    public BeamDataLoader() {
        super(GSON, "cws_beams");
    }

    protected void apply(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        BeamManager.clearBeams();

        // A file that fails to parse or register is logged and skipped, so one bad definition does
        // not stop the others from loading.
        pObject.forEach((location, jsonElement) -> {
            try {
                BeamManager.BeamDefinition def = GSON.fromJson(jsonElement, BeamManager.BeamDefinition.class);
                BeamManager.registerBeam(location.m_135815_(), def);
            } catch (Exception e) {
                System.out.println("Failed to load beam: " + location);
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        apply(pObject, pResourceManager, pProfiler);
    }
}
