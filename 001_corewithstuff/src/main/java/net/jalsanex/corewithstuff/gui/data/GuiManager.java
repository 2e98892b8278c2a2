package net.jalsanex.corewithstuff.gui.data;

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

public class GuiManager extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, (JsonDeserializer<ResourceLocation>) (json, type, ctx) -> new ResourceLocation(json.getAsString()))
            .create();

    public static final Map<ResourceLocation, GuiDefinition> GUIS = new HashMap<>();

    public GuiManager() {
        super(GSON, "cws_menu");
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        GUIS.clear();

        objectMap.forEach((location, element) -> {
            // Top-level JSON that is not an object is skipped without any log.
            if (element.isJsonObject()) {
                try {
                    GuiDefinition definition = GSON.fromJson(element, GuiDefinition.class);

                    // Gives every definition a background, so readers of GUIS never see a null
                    // one.
                    if (definition.background == null) {
                        definition.background = new ResourceLocation("minecraft", "textures/misc/unknown_pack.png");
                    }

                    GUIS.put(location, definition);
                } catch (Exception e) {
                    System.err.println("Failed to parse CWS Menu JSON: " + location);
                    e.printStackTrace();
                }
            }
        });
        // Counts only definitions that parsed successfully; failed files are not included.
        System.out.println("Loaded " + GUIS.size() + " custom GUIs!");
    }

    /**
     * Returns null for an id with no loaded definition.
     */
    public static GuiDefinition getGui(ResourceLocation id) {
        return GUIS.get(id);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> o, ResourceManager manager, ProfilerFiller filler) {
        apply(o, manager, filler);
    }
}
