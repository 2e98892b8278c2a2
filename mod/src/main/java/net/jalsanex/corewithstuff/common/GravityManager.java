/*
 * Loads per-dimension gravity multipliers from data pack JSON files into CUSTOM_GRAVITY each time
 * resources are reloaded. GravityEvents uses these values only for dimensions that PlanetManager's
 * gravity maps do not cover.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class GravityManager implements ResourceManagerReloadListener {

    // Global registry for gravity rules loaded from data packs
    public static final Map<ResourceLocation, Double> CUSTOM_GRAVITY = new HashMap<>();
    private static final Gson GSON = new Gson();

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // Clearing first means a rule whose file was removed from the data packs is gone after the
        // reload.
        CUSTOM_GRAVITY.clear();

        // Scans all data packs for JSON files inside data/<namespace>/gravity/
        Map<ResourceLocation, Resource> files = resourceManager.m_214159_("gravity", (path) -> path.m_135815_().endsWith(".json"));

        // If two files name the same dimension, the one processed last overwrites the other.
        for (Map.Entry<ResourceLocation, Resource> entry : files.entrySet()) {
            ResourceLocation fileLocation = entry.getKey();

            // Safety check: Ensure you only process files from YOUR mod's namespace
            if (!fileLocation.m_135827_().equals("corewithstuff")) continue;

            // Each file must hold a dimension string and a gravity_multiplier number, for example
            // dimension minecraft:the_end with 0.5; a missing key makes get return null, and the
            // resulting exception skips just that file.
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_())) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);

                String dimensionString = json.get("dimension").getAsString();
                double gravityMultiplier = json.get("gravity_multiplier").getAsDouble();

                // Store it in your dynamic custom planets map!
                CUSTOM_GRAVITY.put(new ResourceLocation(dimensionString), gravityMultiplier);
                System.out.println("CoreWithStuff loaded gravity rule for: " + dimensionString);

            } catch (Exception e) {
                System.err.println("CoreWithStuff failed to load gravity file: " + fileLocation);
                e.printStackTrace();
            }
        }
    }
}
